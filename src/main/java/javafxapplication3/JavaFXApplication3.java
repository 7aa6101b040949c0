/*
 * Launches a JavaFX window whose whole scene graph is loaded from an FXML document beside this
 * class.
 */
package javafxapplication3;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

public class JavaFXApplication3 extends Application {

    @Override
    public void start(Stage stage) throws Exception {
        // getResource resolves the name relative to this class's package, so the FXML must sit in
        // the same package folder.
        Parent root = FXMLLoader.load(getClass().getResource("FXMLDocument.fxml"));
        stage.setScene(new Scene(root));
        stage.show();
    }

    public static void main(String[] args) {
        launch(args);
    }
}
