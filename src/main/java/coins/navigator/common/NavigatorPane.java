/*
 * Base for panes, giving each instance the "bundles.Bundle" resource bundle and the logo image
 * loaded next to COINS20Navigator.
 */
package coins.navigator.common;

import coins.navigator.COINS20Navigator;

import java.util.ResourceBundle;

import javafx.scene.image.Image;

public abstract class NavigatorPane {

    protected ResourceBundle bundle = ResourceBundle.getBundle("bundles.Bundle");
    protected Image icon = new Image(COINS20Navigator.class.getResourceAsStream("images/coins-logo-16.png"));
}
