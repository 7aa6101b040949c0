package javafxapplication3;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextArea;
import javafx.stage.Stage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Drives the window that JavaFXApplication3.start opens; needs a display. */
class JavaFXApplication3Test {

    static Stage stage;

    @BeforeAll
    static void startFx() {
        Platform.startup(() -> {});
        Platform.setImplicitExit(false);
    }

    @BeforeEach
    void open() throws Exception {
        stage = onFx(() -> {
            Stage s = new Stage();
            new JavaFXApplication3().start(s);
            return s;
        });
    }

    @AfterEach
    void close() throws Exception {
        onFx(() -> { stage.close(); return null; });
    }

    static <T> T onFx(Callable<T> callable) throws Exception {
        FutureTask<T> task = new FutureTask<>(callable);
        Platform.runLater(task);
        return task.get(30, SECONDS);
    }

    @SuppressWarnings("unchecked")
    static <T extends Node> T node(String id) {
        return (T) stage.getScene().lookup("#" + id);
    }

    static Button button(String text) {
        return (Button) stage.getScene().getRoot().getChildrenUnmodifiable().stream()
                .filter(n -> n instanceof Button && ((Button) n).getText().equals(text)).findFirst().get();
    }

    static String text(String labelId) throws Exception {
        return onFx(() -> ((Label) node(labelId)).getText());
    }

    @Test
    void startShowsTheViewAndParseWithoutAFileDoesNothing() throws Exception {
        assertEquals(true, onFx(() -> stage.isShowing()));
        onFx(() -> { button("Parse").fire(); return null; });
        assertEquals("", text("doneLabel"));
        assertEquals("", text("outputFileLabel"));
        assertFalse(onFx(() -> ((ProgressBar) node("progressBar")).isVisible()));
        assertEquals("", onFx(() -> ((TextArea) node("textArea")).getText()));
    }
}
