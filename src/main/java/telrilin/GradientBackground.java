/*
 * Fills a panel with a vertical colour blend, recomputed from the component's current size on
 * every paint so that it follows resizes.
 */
package telrilin;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicPanelUI;

/**
 * Panel UI that paints a top-to-bottom gradient between two colours.
 */
public class GradientBackground extends BasicPanelUI {

    private final Color top;
    private final Color bottom;

    public GradientBackground(Color top, Color bottom) {
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        Graphics2D g2 = (Graphics2D) g;
        // Both points share x = 0, so the colour changes only with y: the top colour at row 0 and
        // the bottom colour at the component's height.
        g2.setPaint(new GradientPaint(0, 0, top, 0, c.getHeight(), bottom));
        g2.fillRect(0, 0, c.getWidth(), c.getHeight());
    }
}
