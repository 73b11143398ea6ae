/*
 * Paints a component as a light rounded box with a darker outline, drawn with anti-aliasing over
 * whatever lies beneath it.
 */
package telrilin;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicPanelUI;

/**
 * Panel UI for an info line: a light rounded background with a thin border.
 */
public class TigerInfoPanelUI extends BasicPanelUI {

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        // The corners outside the rounded background show what lies behind the panel.
        c.setOpaque(false);
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(new Color(240, 240, 240));
        // Width and height less one keep the outline's right and bottom pixels inside the
        // component; 12 is the width and height of the corner arc.
        g2.fillRoundRect(0, 0, c.getWidth() - 1, c.getHeight() - 1, 12, 12);
        g2.setColor(new Color(160, 160, 160));
        g2.drawRoundRect(0, 0, c.getWidth() - 1, c.getHeight() - 1, 12, 12);
    }
}
