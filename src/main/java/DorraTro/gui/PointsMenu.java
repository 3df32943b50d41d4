/*
 * A Swing window for entering map points as text, typed by hand, loaded from CSV or text files, or
 * added and moved by other code through addPoint and movePoint. Every time the text or the two
 * parse-affecting checkboxes change, fillTable runs CoordinatesParser.parseCoordinates3 on the
 * whole text and rebuilds a numbered preview table. The save button passes the raw text with the
 * point size, color and checkbox states to the PointsManager given at construction. The min and
 * max thickness fields, the info and showInfo checkboxes are not sent by save; other code reads
 * them through public getters.
 */
package DorraTro.gui;

import DorraTro.map.PointsManager;
import DorraTro.tools.ChooseFile;
import DorraTro.tools.CoordinateInfo;
import DorraTro.tools.Coordinates;
import DorraTro.tools.CoordinatesParser;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.regex.Pattern;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

public class PointsMenu extends JFrame {

    /**
     * Receives the save call. It is assigned after initComponents, but handlers can only fire once
     * the window is shown, so it is set by then.
     */
    private PointsManager cpm;

    /**
     * Builds the form, then keeps the manager. HIDE_ON_CLOSE keeps the text and settings when the
     * window is closed, so showing it again resumes where the user left off.
     */
    public PointsMenu(PointsManager cpm) {
        this.initComponents();
        this.cpm = cpm;
        this.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        this.setTitle("Pridanie bodov");
        // The color field initializer has already run, so the swatch starts red, matching the
        // value save would send.
        this.colorButton.setBackground(color);
    }
    
    /**
     * Reports whether the third value of each line is treated as line thickness; the same state
     * drives fillTable's parse and is passed to save.
     */
    public boolean checkLineSize(){
        return this.valueAsLineWidth.isSelected();
    }
    
    /**
     * Appends one "lat, lon" line and refreshes the table. The newline is added before the point,
     * so on empty text the first line stays blank; setText does not fire keyTyped, hence the
     * explicit fillTable.
     */
    public void addPoint(Coordinates c) {
        this.pointsText.setText(this.pointsText.getText()+"\n" + c.getLat() + ", " + c.getLon());
        this.fillTable();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        saveButton = new JButton();
        textScrollPane = new JScrollPane();
        pointsText = new JTextArea();
        tableScrollPane = new JScrollPane();
        pointsTable = new JTable();
        pointSizeLabel = new JLabel();
        textPointSize = new JTextField();
        colorLabel = new JLabel();
        colorButton = new JButton();
        joinPoints = new JCheckBox();
        valueAsLineWidth = new JCheckBox();
        maxLineWidthLabel = new JLabel();
        minLineWidthField = new JTextField();
        maxLineWidthField = new JTextField();
        minLineWidthLabel = new JLabel();
        showInfo = new JCheckBox();
        info = new JCheckBox();
        showNumber = new JCheckBox();
        openFileButton = new JButton();

        // Together with pack() at the end, the frame keeps the size computed from the fixed
        // component widths below.
        setResizable(false);

        saveButton.setText("uložiť");
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });

        pointsText.setColumns(20);
        pointsText.setFont(new Font("Segoe UI", Font.PLAIN, 14)); // NOI18N
        pointsText.setRows(5);
        pointsText.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                pointsTextPropertyChange(evt);
            }
        });
        pointsText.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                pointsTextKeyTyped(evt);
            }
        });
        textScrollPane.setViewportView(pointsText);

        // Placeholder model of four empty three-column rows, shown only until the first fillTable
        // replaces it with a four-column model.
        pointsTable.setModel(new DefaultTableModel(
            new Object [][] {
                {null, null, null},
                {null, null, null},
                {null, null, null},
                {null, null, null}
            },
            new String [] {
                "#", "Lat", "Lon"
            }
        ));
        tableScrollPane.setViewportView(pointsTable);

        pointSizeLabel.setText("Veľkosť bodov:");

        textPointSize.setText("10");

        colorLabel.setText("Farba:");

        colorButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                colorButtonActionPerformed(evt);
            }
        });

        joinPoints.setText("spojiť body");
        joinPoints.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                joinPointsActionPerformed(evt);
            }
        });

        valueAsLineWidth.setText("použiť tretiu hodnotu ako hrúbku");
        // Disabled until joinPoints is selected, together with the min/max thickness labels and
        // fields below.
        valueAsLineWidth.setEnabled(false);
        valueAsLineWidth.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                valueAsLineWidthActionPerformed(evt);
            }
        });

        maxLineWidthLabel.setText("Max. hrúbka");
        maxLineWidthLabel.setEnabled(false);

        // The initial min text "1" matches getMinLineWidth's fallback.
        minLineWidthField.setText("1");
        minLineWidthField.setEnabled(false);

        // getMaxLineWidth falls back to 5 on unparsable text, not to this initial 6.
        maxLineWidthField.setText("6");
        maxLineWidthField.setEnabled(false);

        minLineWidthLabel.setText("Min. hrúbka");
        minLineWidthLabel.setEnabled(false);

        showInfo.setText("Zobraziť text");
        showInfo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showInfoActionPerformed(evt);
            }
        });

        info.setText("použiť tretiu hodnotu ako text");
        info.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                infoActionPerformed(evt);
            }
        });

        showNumber.setText("Zobraziť číslo");
        showNumber.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showNumberActionPerformed(evt);
            }
        });

        openFileButton.setText("Otvoriť súbor");
        openFileButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openFileButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(textScrollPane, GroupLayout.PREFERRED_SIZE, 727, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(tableScrollPane, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(saveButton, GroupLayout.PREFERRED_SIZE, 88, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(pointSizeLabel, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(textPointSize, GroupLayout.PREFERRED_SIZE, 71, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(showNumber)
                                .addGap(13, 13, 13)
                                .addComponent(colorLabel, GroupLayout.PREFERRED_SIZE, 37, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(colorButton, GroupLayout.PREFERRED_SIZE, 46, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(joinPoints, GroupLayout.PREFERRED_SIZE, 106, GroupLayout.PREFERRED_SIZE))
                            .addComponent(showInfo, GroupLayout.PREFERRED_SIZE, 106, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(info)
                                .addGap(0, 0, Short.MAX_VALUE))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(valueAsLineWidth)
                                .addGap(18, 18, 18)
                                .addComponent(minLineWidthLabel, GroupLayout.PREFERRED_SIZE, 71, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(minLineWidthField, GroupLayout.PREFERRED_SIZE, 71, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                .addComponent(maxLineWidthLabel, GroupLayout.PREFERRED_SIZE, 71, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(maxLineWidthField, GroupLayout.PREFERRED_SIZE, 71, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(openFileButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(13, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(colorButton, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                        .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(pointSizeLabel, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                            .addComponent(textPointSize, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(colorLabel)
                            .addComponent(showNumber)))
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(joinPoints, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(valueAsLineWidth)
                        .addComponent(maxLineWidthLabel)
                        .addComponent(minLineWidthField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(maxLineWidthField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(minLineWidthLabel)
                        .addComponent(openFileButton)))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(showInfo, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addComponent(info))
                .addGap(7, 7, 7)
                .addGroup(layout.createParallelGroup(Alignment.LEADING, false)
                    .addComponent(textScrollPane)
                    .addComponent(tableScrollPane, GroupLayout.DEFAULT_SIZE, 463, Short.MAX_VALUE))
                .addGap(18, 18, 18)
                .addComponent(saveButton)
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void saveButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_saveButtonActionPerformed
        // An empty or unparsable point size falls back to 10, the same as the field's initial text.
        int size;
        try {
            size = Integer.parseInt(textPointSize.getText());
        } catch (NumberFormatException e) {
            size = 10;
        }
        // Sends the text unparsed; parsing for the saved result happens on the manager's side. The
        // color sent is the last one confirmed in the chooser.
        cpm.save(pointsText.getText(), size, showNumber.isSelected(), color, joinPoints.isSelected(), valueAsLineWidth.isSelected());
    }//GEN-LAST:event_saveButtonActionPerformed

    /**
     * Only typed keys reach this handler; text set from code goes through methods that call
     * fillTable themselves.
     */
    private void pointsTextKeyTyped(KeyEvent evt) {//GEN-FIRST:event_pointsTextKeyTyped
                        // keyTyped comes before the character is inserted: the table is filled after it
                        SwingUtilities.invokeLater(this::fillTable);
    }//GEN-LAST:event_pointsTextKeyTyped

    private void pointsTextPropertyChange(PropertyChangeEvent evt) {//GEN-FIRST:event_pointsTextPropertyChange

    }//GEN-LAST:event_pointsTextPropertyChange

    /**
     * Current point color, shared by the swatch button and save; changed only by the chooser
     * handler.
     */
    private Color color = Color.red;
    private void colorButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_colorButtonActionPerformed
        Color chosen = JColorChooser.showDialog(this, "Choose", color);
        // the chooser returns null when cancelled; keep the previous color then
        if (chosen != null) {
            color = chosen;
        }
        // Reapplied even on cancel, which is harmless since color is then unchanged.
        colorButton.setBackground(color);
    }//GEN-LAST:event_colorButtonActionPerformed

    /**
     * Only enables or disables the thickness checkbox; its selection is left as it is, so
     * unchecking joinPoints while thickness is selected keeps that selection and the enabled
     * min/max fields.
     */
    private void joinPointsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_joinPointsActionPerformed
        valueAsLineWidth.setEnabled(joinPoints.isSelected());
    }//GEN-LAST:event_joinPointsActionPerformed

    private void valueAsLineWidthActionPerformed(ActionEvent evt) {//GEN-FIRST:event_valueAsLineWidthActionPerformed
        // The table is rebuilt first because the thickness mode changes both how lines are parsed
        // and what the fourth column shows.
        this.fillTable();
        // The min/max label and field pairs follow the checkbox, so they are editable only in
        // thickness mode.
        minLineWidthLabel.setEnabled(valueAsLineWidth.isSelected());
        minLineWidthField.setEnabled(valueAsLineWidth.isSelected());
        maxLineWidthLabel.setEnabled(valueAsLineWidth.isSelected());
        maxLineWidthField.setEnabled(valueAsLineWidth.isSelected());
    }//GEN-LAST:event_valueAsLineWidthActionPerformed

    private void showInfoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_showInfoActionPerformed

    }//GEN-LAST:event_showInfoActionPerformed

    private void infoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_infoActionPerformed
        // Info mode changes the parse, so the preview must be rebuilt even though nothing else
        // here depends on it.
        this.fillTable();
    }//GEN-LAST:event_infoActionPerformed

    private void showNumberActionPerformed(ActionEvent evt) {//GEN-FIRST:event_showNumberActionPerformed

    }//GEN-LAST:event_showNumberActionPerformed

    private void openFileButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_openFileButtonActionPerformed
        // Filters the chooser to .csv and .txt names under the label "CSV"; the last argument is
        // passed through to ChooseFile unchanged.
        FileNameExtensionFilter filter = new FileNameExtensionFilter("CSV","csv", "txt");
        File[] files = ChooseFile.getFilesFromChooser(this, 0, filter,"MAPY_OPEN_POINTS");
        
        // Null from the chooser means nothing was picked; the current text is then left as it is.
        if(files == null){
            return;
        }
        
        // Accumulates all selected files in chooser order. Example: "1,2" then "3,4\n" gives
        // "1,2\n3,4\n".
        String f = "";
        
        for(File file:files){
             try {
                 // Decodes with the platform default charset. A file without a trailing newline gets
                 // one, so its last line does not run into the next file's first line.
                 String content = new String ( Files.readAllBytes( Paths.get(file.getAbsolutePath()) ) );
                 f+=content.endsWith("\n") ? content : content + "\n";
            } catch (Exception e) {
                // A file that fails to read is only logged and left out; the rest are still
                // loaded.
                e.printStackTrace();
            }
        }
        
        // Replaces the whole text, so manual edits and points added earlier are discarded, not
        // merged.
        this.pointsText.setText(f);
        this.fillTable();
    }//GEN-LAST:event_openFileButtonActionPerformed

    /**
     * Public so callers that change the text or the checkboxes from outside can resync the
     * preview.
     */
    public void fillTable(){
        // The parse depends on both checkboxes, so any handler that changes valueAsLineWidth or info
        // must call this again to keep the table in step with the text.
        ArrayList<Coordinates> points = CoordinatesParser.parseCoordinates3(pointsText.getText(), valueAsLineWidth.isSelected(),info.isSelected());
        // One row per parsed point with four columns: row number, lat, lon and the optional third
        // value, which stays null when neither mode supplies it.
        Object[][] x = new Object[points.size()][4];
        int i = 0;
        for (Coordinates point : points) {
            // Rows are numbered from 1 in parse order; this count may differ from text line
            // numbers if the parser skips or merges lines.
            x[i][0] = i + 1;
            x[i][1] = point.getLat();
            x[i][2] = point.getLon();
            // The thickness value takes priority. Info text is shown only when valueAsLineWidth is off
            // and the parser produced a CoordinateInfo.
            if(valueAsLineWidth.isSelected()){
                        x[i][3] = point.getValue();
                    }else{
                if(point instanceof CoordinateInfo){
                    x[i][3] = ((CoordinateInfo)point).getInfo();
                }
            }
            
            i++;
        }
        // A new model is installed on every call, so the table is fully rebuilt and gets the
        // fourth "x" column from then on.
        pointsTable.setModel(new javax.swing.table.DefaultTableModel(
                x,
                new String[]{
                    "#", "Lat", "Lon", "x"
                }
        ));
        
    }
    
    /**
     * Parses the min thickness field, returning 1 when the text is not an integer, such as empty
     * or "1.5". Any parsed int is returned as is, with no sign check and no comparison to the max.
     */
    public int getMinLineWidth(){
        try{
            return Integer.parseInt(minLineWidthField.getText());
        }catch(NumberFormatException e){
            return 1;
        }
        
    }
    
    /**
     * Same parsing as the min getter with fallback 5; for example "abc" gives 5 and "8" gives 8.
     */
    public int getMaxLineWidth(){
        try{
            return Integer.parseInt(maxLineWidthField.getText());
        }catch(NumberFormatException e){
            return 5;
        }
        
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton saveButton;
    private JButton colorButton;
    private JButton openFileButton;
    private JCheckBox joinPoints;
    private JCheckBox valueAsLineWidth;
    private JLabel pointSizeLabel;
    private JLabel colorLabel;
    private JLabel maxLineWidthLabel;
    private JLabel minLineWidthLabel;
    private JScrollPane textScrollPane;
    private JScrollPane tableScrollPane;
    private JTable pointsTable;
    private JTextArea pointsText;
    /**
     * Min and max thickness inputs, enabled only while valueAsLineWidth is selected.
     */
    private JTextField minLineWidthField;
    private JTextField maxLineWidthField;
    private JCheckBox showInfo;
    private JCheckBox showNumber;
    private JTextField textPointSize;
    /**
     * Selecting this makes the parser keep each line's third value as text, shown in the table
     * when thickness mode is off.
     */
    private JCheckBox info;
    // End of variables declaration//GEN-END:variables

    public JCheckBox getInfo(){
        // Exposes the checkbox itself, so callers can read or change its state; a change made in
        // code does not trigger fillTable.
        return this.info;
    }

    /**
     * Rewrites a point in the text in place, keeping whatever separated lat and lon, so other
     * columns and formatting survive.
     */
    public void movePoint(Coordinates old, Coordinates newC) {
        String text = pointsText.getText();
        // Lat and lon are matched as their exact Double.toString text, quoted so dots are literal.
        // The lookarounds stop partial matches: "48.15" will not match inside "148.15", "-48.15"
        // or "48.155". Because . does not cross newlines, both must be on one line, and the lazy
        // (.*?) takes the shortest gap. Example: old 48.15/17.1, new 48.2/17.3 turns "48.15, 17.1,
        // x" into "48.2, 17.3, x". replaceAll moves every line holding that pair, and text written
        // as "17" will not match the lon 17.0.
        String newText = text.replaceAll("(?<![\\w.-])" + Pattern.quote("" + old.getLat()) + "(?![\\w.])(.*?)(?<![\\w.-])" + Pattern.quote("" + old.getLon()) + "(?![\\w.])", newC.getLat() + "$1" + newC.getLon());
        // setText fires no keyTyped, so this does not refresh the table by itself.
        pointsText.setText(newText);
    }
    
    /**
     * Exposes the showInfo checkbox, which has no effect inside this window; its state is read
     * through this getter.
     */
    public JCheckBox getShowInfo(){
        return this.showInfo;
    }

}
