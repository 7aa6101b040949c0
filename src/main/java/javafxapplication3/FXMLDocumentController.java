/*
 * Lets the user pick a text file and an output folder, then reformats the file line by line: each
 * line is split on semicolons and every field is left-aligned and padded to at least eight
 * characters. A file must be selected first, or parsing does nothing. Choosing a file also sets
 * the output folder to that file's folder, and changeSaveFolder can then override it. Parsing runs
 * in a background task that drives the progress bar, appends each reformatted line to the text
 * area and writes them to a file named "parsed" plus the input name. The task stores that path in
 * outputFilePath, which the success handler then shows.
 */
package javafxapplication3;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextArea;
import javafx.scene.layout.AnchorPane;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;

public class FXMLDocumentController implements Initializable {

    @FXML private AnchorPane anchorPane;
    @FXML private TextArea textArea;
    @FXML private Label selectedFileLabel;
    @FXML private Label selectedFolderLabel;
    @FXML private Label doneLabel;
    @FXML private Label outputFileLabel;
    @FXML private ProgressBar progressBar;
    
    private File selectedFile;
    private File selectedDirectory;
    private String outputFilePath;

    @FXML
    private void handleButtonSelectFile(ActionEvent event) {
        
        FileChooser fileChooser = new FileChooser();
        configureFileChooser(fileChooser);
        // The dialog returns null on cancel, in which case the earlier selection and labels are
        // kept.
        File chosenFile = fileChooser.showOpenDialog(anchorPane.getScene().getWindow());
        if (chosenFile != null) {
            selectedFile = chosenFile;
            selectedFileLabel.setText("Selected file: " + selectedFile.getPath());
            selectedFolderLabel.setText("Selected folder: " + selectedFile.getParent());
            doneLabel.setText("");
            
            outputFileLabel.setText("");
            
            // This resets the output folder, so picking a new file discards any folder chosen
            // earlier with changeSaveFolder.
            selectedDirectory = new File(selectedFile.getParent());
        }

    }
    
    @FXML
    private void changeSaveFolder(ActionEvent event) {
        System.out.println("changeSaveFolder Pressed!");
        
        DirectoryChooser directoryChooser = new DirectoryChooser();
        File chosenDirectory = directoryChooser.showDialog(anchorPane.getScene().getWindow());
        if (chosenDirectory != null) {
            selectedDirectory = chosenDirectory;
            selectedFolderLabel.setText("Selected folder: " + selectedDirectory.getAbsolutePath());
        }
    }

    @FXML
    private void parseSelectedFile(ActionEvent event) {
        
        if ( selectedFile != null ) {
            
            progressBar.setVisible(true);
            FileParserTask fpt = new FileParserTask(selectedFile);
            // The bar follows the task's updateProgress calls, so it fills as lines are processed.
            progressBar.progressProperty().bind(fpt.progressProperty());
            
            // The handler runs on the FX thread after call() returns, by which time call() has
            // already assigned outputFilePath.
            fpt.setOnSucceeded(workerEvent -> {
                doneLabel.setText("DONE!");
                outputFileLabel.setText(outputFilePath);
            });
            
            new Thread(fpt).start();
        }
    }
  
    /**
     * Each button press builds a fresh chooser, so the single .txt filter is added only once per
     * dialog.
     */
    private static void configureFileChooser(final FileChooser fileChooser) {      
        fileChooser.setTitle("Open Resource File");
        fileChooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("Text Files", "*.txt")
        );
    }
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {

    }

    class FileParserTask extends Task<Void> {

        File file;

        public FileParserTask(File file) {
            this.file = file;
        }
        
        @Override
        protected Void call() throws Exception {
            
            // Example: folder /out and input data.txt give /out/parseddata.txt.
            outputFilePath = selectedDirectory.getAbsolutePath() + File.separator + "parsed" + file.getName();
            
            File outputFile = new File(outputFilePath);
            // createNewFile returns false without error when the target already exists.
            outputFile.getParentFile().mkdirs();
            outputFile.createNewFile();     
            
            
            int fileLength = 0;
            int currentLine = 0;
                
            try {
                
                // Output goes to a temp file first and replaces the target only after every line
                // has been written.
                File tempFile = File.createTempFile("buffer", ".tmp", outputFile.getParentFile());
                
                FileWriter fw = new FileWriter(tempFile);    
                Reader fr = new FileReader(file);
                BufferedReader br = new BufferedReader(fr);             
                
                
                
                // Count number of lines in file
                Reader lfr = new FileReader(file);
                // A separate first pass counts the lines, giving updateProgress its total.
                BufferedReader lbr = new BufferedReader(lfr);
                
                while (lbr.ready()) {
                    lbr.readLine();
                    fileLength++;
                }               
                lbr.close();
                
                while (br.ready()) {
                    String output = "";
                    String line = br.readLine();
       
                    // Example: "a;bb;c" becomes "a" and "bb" and "c", padded to eight characters
                    // each with a trailing padding after "c". Trailing empty fields are dropped by
                    // split, and fields longer than eight characters are kept whole.
                    String[] parts = line.split(";");
                    
                    for (String part : parts) {                   
                        output += String.format("%-8s", part);
                    }
                    
                    currentLine++;
                    // With 10 lines, the third line reports progress 3 of 10, which is 0.3.
                    updateProgress(currentLine, fileLength);

                    // Each line is appended on the FX thread, in order, so the text area gets every
                    // line that reaches the file.
                    String shownLine = output + "\n";
                    Platform.runLater(() -> textArea.appendText(shownLine));
                    fw.write(output + "\n");
                }
                
                fw.close();
                br.close();
                fr.close(); 
                
                if ( outputFile.exists() ) {
                    // The existing target is removed before the rename, because File.renameTo can
                    // fail when the destination exists.
                    outputFile.delete();
                }
                
                // The temp file is in the target's folder, so the rename stays on one file system.
                tempFile.renameTo(outputFile);
                
            } catch (IOException ex) {
                
                System.out.println("problem writing file");
                // Rethrowing marks the task as failed, so the success handler does not run and
                // "DONE!" is not shown.
                throw ex;
            }
            
            return null;
        }
        
        @Override
        protected void succeeded() {
            // Calling super keeps the base behaviour, and the onSucceeded handler set by the
            // controller still fires.
            super.succeeded();
        }
        
    }
}
