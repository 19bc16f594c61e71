/*
 * Base for FXML controllers, letting a handler close the window its source node sits in and take
 * over text field editing itself. A KEY_PRESSED event records whether it was Backspace and
 * consumes every key but Escape and Enter; the following typed event then deletes the last
 * character or appends the typed one.
 */
package coins.navigator.common;

import javafx.event.Event;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;

public abstract class FxmlController implements Initializable {

    protected void hideWindow(Event event) {
        ((Node)event.getSource()).getScene().getWindow().hide();
    }

    protected boolean lastKeyPressedIsBackspace = false;
    /**
     * Escape and Enter are left unconsumed so they still reach other handlers.
     */
    protected void handleKeyPressed(KeyEvent event) {
        if (event.getEventType() == KeyEvent.KEY_PRESSED) {
            switch (event.getCode()) {
                case BACK_SPACE:
                    lastKeyPressedIsBackspace = true;
                    event.consume();
                    break;
                case ESCAPE:
                case ENTER:
                    lastKeyPressedIsBackspace = false;
                    break;
                default:
                    lastKeyPressedIsBackspace = false;
                    event.consume();
                    break;
            }
        }
    }

    protected void handleKeyTyped(KeyEvent event, TextField textField) {
        if (lastKeyPressedIsBackspace && textField.getText().length() > 0) {
            // Edits at the end of the text, not at the caret.
            textField.deletePreviousChar();
        } else {
            textField.appendText(event.getCharacter());
        }
        event.consume();
    }

    /**
     * Any event other than KEY_PRESSED is handled as a typed key, so register this only for
     * pressed and typed events.
     */
    protected void handleTextFieldKeyEvent(KeyEvent event, TextField textField) {
        if (event.getEventType() == KeyEvent.KEY_PRESSED) {
            handleKeyPressed(event);
        } else {
            handleKeyTyped(event, textField);
        }
    }
}
