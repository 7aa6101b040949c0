/*
 * Tests the window from JavaFXApplication3.start end to end. Each test opens a fresh stage,
 * presses its buttons, and reads labels, the text area and written files. Every node access goes
 * through onFx, which runs work on the JavaFX thread and blocks the test until it finishes. File
 * and folder dialogs are answered with the external xdotool program, which types a path into the
 * dialog and presses a key.
 */
package javafxapplication3;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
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

    /**
     * The expected output pads each field with spaces to eight characters ("alice" gets three) and
     * leaves a longer field unpadded. The trailing empty fields of the bob line add nothing.
     */
    static final String LINES = "name;age;city\nalice;30;Paris\nbob;4;averyverylongcityname;;\nx\n";
    static final String PARSED = "name    age     city    \nalice   30      Paris   \n"
            + "bob     4       averyverylongcityname\nx       \n";

    static Stage stage;

    @BeforeAll
    static void startFx() {
        // Starts the toolkit without an Application. Implicit exit is turned off so closing the
        // stage after each test does not shut the toolkit down before the next test.
        Platform.startup(() -> {});
        Platform.setImplicitExit(false);
    }

    @BeforeEach
    void open() throws Exception {
        stage = onFx(() -> {
            Stage s = new Stage();
            // answer tells the main window from a dialog by this exact title.
            s.setTitle("main window");
            new JavaFXApplication3().start(s);
            return s;
        });
    }

    @AfterEach
    void close() throws Exception {
        onFx(() -> { stage.close(); return null; });
    }

    /**
     * Blocks the calling thread for up to 30 seconds. A failure inside the callable surfaces as an
     * ExecutionException. It must not be called from the FX thread, which would wait on its own
     * queue until the timeout.
     */
    static <T> T onFx(Callable<T> callable) throws Exception {
        FutureTask<T> task = new FutureTask<>(callable);
        Platform.runLater(task);
        return task.get(30, SECONDS);
    }

    static Node node(String id) {
        return stage.getScene().lookup("#" + id);
    }

    static Button button(String text) {
        // Searches only the root's direct children, and get throws if no button has that text. It
        // must run on the FX thread.
        return (Button) stage.getScene().getRoot().getChildrenUnmodifiable().stream()
                .filter(n -> n instanceof Button && ((Button) n).getText().equals(text)).findFirst().get();
    }

    static String text(String labelId) throws Exception {
        return onFx(() -> ((Label) node(labelId)).getText());
    }

    @Test
    void startShowsTheViewAndParseWithoutAFileDoesNothing() throws Exception {
        assertTrue(onFx(() -> stage.isShowing()));
        onFx(() -> { button("Parse").fire(); return null; });
        assertEquals("", text("doneLabel"));
        assertEquals("", text("outputFileLabel"));
        assertFalse(onFx(() -> ((ProgressBar) node("progressBar")).isVisible()));
        assertEquals("", onFx(() -> ((TextArea) node("textArea")).getText()));
    }

    static String xdotool(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of("xdotool"));
        command.addAll(List.of(args));
        // Returns the command's standard output, read to its end and trimmed. Standard error is
        // not read.
        return new String(new ProcessBuilder(command).start().getInputStream().readAllBytes()).trim();
    }

    /** Presses a button, types the path into the dialog it opens and presses Return (or Escape, for no path). */
    static void answer(String buttonText, Path path) throws Exception {
        // The task finishes only when fire returns, which is checked after the dialog has been
        // answered.
        FutureTask<Void> pressed = new FutureTask<>(() -> button(buttonText).fire(), null);
        Platform.runLater(pressed);
        String dialog = "";
        // Polls every 200 ms for up to about 20 seconds for a visible java window whose name is
        // not the main window's. If several match, the last one listed wins.
        for (int i = 0; i < 100 && dialog.isEmpty(); i++) {
            Thread.sleep(200);
            for (String window : xdotool("search", "--onlyvisible", "--classname", "^java$").split("\n")) {
                if (!xdotool("getwindowname", window).equals("main window")) {
                    dialog = window;
                }
            }
        }
        xdotool("windowfocus", "--sync", dialog);
        if (path != null) {
            // "/" opens the dialog's location entry; keys typed while it opens are lost.
            xdotool("type", "/");
            Thread.sleep(1000);
            // The leading "/" was already typed, so "/tmp/a" is sent as "tmp/a".
            xdotool("type", "--delay", "30", path.toString().substring(1));
        }
        xdotool("key", path != null ? "Return" : "Escape");
        pressed.get(30, SECONDS);
    }

    static Path chooseInput() throws Exception {
        // A new directory under the relative "target" path for each call keeps the tests from
        // sharing input or output files.
        Path input = Files.createTempDirectory(Path.of("target"), "input").toAbsolutePath().resolve("data.txt");
        Files.writeString(input, LINES);
        answer("Select file", input);
        assertEquals("Selected file: " + input, text("selectedFileLabel"));
        assertEquals("Selected folder: " + input.getParent(), text("selectedFolderLabel"));
        return input;
    }

    static void parse() throws Exception {
        onFx(() -> { button("Parse").fire(); return null; });
        // Polls for up to about 10 seconds, because the label may be set after fire returns.
        for (int i = 0; i < 100 && text("doneLabel").isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals("DONE!", text("doneLabel"));
    }

    @Test
    void parseWritesAndShowsEveryLineInColumns() throws Exception {
        // By default the output is named parseddata.txt and sits in the input's folder.
        Path output = chooseInput().resolveSibling("parseddata.txt");
        parse();
        assertEquals(output.toString(), text("outputFileLabel"));
        assertEquals(PARSED, Files.readString(output));
        assertEquals(PARSED, onFx(() -> ((TextArea) node("textArea")).getText()));
    }

    @Test
    void changeSaveFolderWritesThereAndNotBesideTheInput() throws Exception {
        Path input = chooseInput();
        Path folder = Files.createTempDirectory(Path.of("target"), "folder").toAbsolutePath();
        answer("Change save folder", folder);
        assertEquals("Selected folder: " + folder, text("selectedFolderLabel"));
        parse();
        assertEquals(PARSED, Files.readString(folder.resolve("parseddata.txt")));
        // The chosen folder replaces the input's folder as the output location rather than adding
        // to it.
        assertFalse(Files.exists(input.resolveSibling("parseddata.txt")));
    }

    @Test
    void cancellingTheFileDialogKeepsTheChosenFile() throws Exception {
        Path input = chooseInput();
        // A null path makes answer press Escape, cancelling the dialog.
        answer("Select file", null);
        assertEquals("Selected file: " + input, text("selectedFileLabel"));
        assertEquals("Selected folder: " + input.getParent(), text("selectedFolderLabel"));
        parse();
        assertTrue(Files.exists(input.resolveSibling("parseddata.txt")));
    }
}
