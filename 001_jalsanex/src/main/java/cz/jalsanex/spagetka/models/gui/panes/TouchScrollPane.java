/*
 * Makes a ScrollPane scroll vertically when the user drags its content, as on a touch screen. A
 * press records the pointer's scene Y and the current vertical scroll value. Each later drag
 * derives the new value from those two saved numbers, scaled by the sensitivity field, so movement
 * is measured from the press rather than added up step by step.
 */
package cz.jalsanex.spagetka.models.gui.panes;

import javafx.scene.control.ScrollPane;
import javafx.scene.input.MouseEvent;

public class TouchScrollPane extends ScrollPane {
    private double initialMouseY;
    private double initialScrollValue;
    private double scrollSensitivity = 1.0; // Adjust this value to change scrolling speed

    public TouchScrollPane() {
        // Add event filters to handle touch and mouse movements
        this.addEventFilter(MouseEvent.MOUSE_PRESSED, event -> {
            initialMouseY = event.getSceneY();
            initialScrollValue = this.getVvalue();
        });

        this.addEventFilter(MouseEvent.MOUSE_DRAGGED, event -> {
            double deltaY = initialMouseY - event.getSceneY();
            double contentHeight = this.getContent().getBoundsInLocal().getHeight();
            double viewportHeight = this.getViewportBounds().getHeight();
            double scrollableHeight = contentHeight - viewportHeight;

            // Convert the mouse movement to a scroll value change
            double scrollValueChange = (deltaY * scrollSensitivity) / scrollableHeight;
            // Example: content is 1000 px high and the viewport 400 px, so 600 px can scroll;
            // dragging up 60 px from vvalue 0.3 gives 0.3 + 60/600 = 0.4, and the result is
            // clamped to the 0 to 1 range of vvalue.
            double newScrollValue = Math.min(Math.max(initialScrollValue + scrollValueChange, 0), 1);

            this.setVvalue(newScrollValue);
        });
    }

    public double getScrollSensitivity() {
        return scrollSensitivity;
    }

    public void setScrollSensitivity(double scrollSensitivity) {
        this.scrollSensitivity = scrollSensitivity;
    }

}
