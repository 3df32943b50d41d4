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

/**
 * Window for entering points as "lat, lon" text, typed or loaded from files, mirrored in a
 * numbered table and handed to the PointsManager on save.
 */
public class PointsMenu extends JFrame {

    private PointsManager cpm;

    public PointsMenu(PointsManager cpm) {
        this.initComponents();
        this.cpm = cpm;
        // Hiding instead of disposing keeps the typed points and settings when the window is
        // opened again.
        this.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        this.setTitle("Pridanie bodov");
        // Field initializers run before this body, so color is already red here and the button
        // shows it from the start.
        this.jButton2.setBackground(color);
    }
    
    /**
     * Reports whether the third value should drive line thickness, which is only meaningful while
     * points are joined.
     */
    public boolean checkLineSize(){
        return this.jCheckBox2.isSelected();
    }
    
    public void addPoint(Coordinates c) {
        // Always prepends a newline, so adding to an empty area leaves a blank first line. The
        // text area stays the single source of points, and the table is rebuilt from it.
        this.jTextArea1.setText(this.jTextArea1.getText()+"\n" + c.getLat() + ", " + c.getLon());
        this.fillTable();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jButton1 = new JButton();
        jScrollPane1 = new JScrollPane();
        jTextArea1 = new JTextArea();
        jScrollPane2 = new JScrollPane();
        jTable1 = new JTable();
        jLabel1 = new JLabel();
        textPointSize = new JTextField();
        jLabel2 = new JLabel();
        jButton2 = new JButton();
        jCheckBox1 = new JCheckBox();
        jCheckBox2 = new JCheckBox();
        jLabel3 = new JLabel();
        jTextField1 = new JTextField();
        jTextField2 = new JTextField();
        jLabel4 = new JLabel();
        showInfo = new JCheckBox();
        info = new JCheckBox();
        showNumber = new JCheckBox();
        jButton3 = new JButton();

        setResizable(false);

        jButton1.setText("uložiť");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jTextArea1.setColumns(20);
        jTextArea1.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        jTextArea1.setRows(5);
        jTextArea1.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                jTextArea1PropertyChange(evt);
            }
        });
        jTextArea1.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jTextArea1KeyTyped(evt);
            }
        });
        jScrollPane1.setViewportView(jTextArea1);

        // Placeholder of four empty rows and three columns, shown until the first fillTable call
        // installs the real model.
        jTable1.setModel(new DefaultTableModel(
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
        jScrollPane2.setViewportView(jTable1);

        jLabel1.setText("Veľkosť bodov:");

        textPointSize.setText("10");

        jLabel2.setText("Farba:");

        jButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jCheckBox1.setText("spojiť body");
        jCheckBox1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBox1ActionPerformed(evt);
            }
        });

        jCheckBox2.setText("použiť tretiu hodnotu ako hrúbku");
        // Disabled until jCheckBox1 is selected, together with the min/max thickness labels and
        // fields below.
        jCheckBox2.setEnabled(false);
        jCheckBox2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBox2ActionPerformed(evt);
            }
        });

        jLabel3.setText("Max. hrúbka");
        jLabel3.setEnabled(false);

        jTextField1.setText("1");
        jTextField1.setEnabled(false);

        jTextField2.setText("6");
        jTextField2.setEnabled(false);

        jLabel4.setText("Min. hrúbka");
        jLabel4.setEnabled(false);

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

        jButton3.setText("Otvoriť súbor");
        jButton3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton3ActionPerformed(evt);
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
                        .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 727, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButton1, GroupLayout.PREFERRED_SIZE, 88, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(textPointSize, GroupLayout.PREFERRED_SIZE, 71, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(showNumber)
                                .addGap(13, 13, 13)
                                .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 37, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(jButton2, GroupLayout.PREFERRED_SIZE, 46, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(jCheckBox1, GroupLayout.PREFERRED_SIZE, 106, GroupLayout.PREFERRED_SIZE))
                            .addComponent(showInfo, GroupLayout.PREFERRED_SIZE, 106, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(info)
                                .addGap(0, 0, Short.MAX_VALUE))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jCheckBox2)
                                .addGap(18, 18, 18)
                                .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 71, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(jTextField1, GroupLayout.PREFERRED_SIZE, 71, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 71, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(jTextField2, GroupLayout.PREFERRED_SIZE, 71, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(jButton3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(13, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jButton2, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                        .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                            .addComponent(textPointSize, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel2)
                            .addComponent(showNumber)))
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jCheckBox1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jCheckBox2)
                        .addComponent(jLabel3)
                        .addComponent(jTextField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jTextField2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel4)
                        .addComponent(jButton3)))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(showInfo, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addComponent(info))
                .addGap(7, 7, 7)
                .addGroup(layout.createParallelGroup(Alignment.LEADING, false)
                    .addComponent(jScrollPane1)
                    .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 463, Short.MAX_VALUE))
                .addGap(18, 18, 18)
                .addComponent(jButton1)
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jButton1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        // An empty or unparsable point size falls back to 10, the same as the field's initial text.
        int size;
        try {
            size = Integer.parseInt(textPointSize.getText());
        } catch (NumberFormatException e) {
            size = 10;
        }
        cpm.save(jTextArea1.getText(), size, showNumber.isSelected(), color, jCheckBox1.isSelected(), jCheckBox2.isSelected());
    }//GEN-LAST:event_jButton1ActionPerformed

    private void jTextArea1KeyTyped(KeyEvent evt) {//GEN-FIRST:event_jTextArea1KeyTyped
                        // keyTyped comes before the character is inserted: the table is filled after it
                        SwingUtilities.invokeLater(this::fillTable);
    }//GEN-LAST:event_jTextArea1KeyTyped

    private void jTextArea1PropertyChange(PropertyChangeEvent evt) {//GEN-FIRST:event_jTextArea1PropertyChange

    }//GEN-LAST:event_jTextArea1PropertyChange

    private Color color = Color.red;
    private void jButton2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton2ActionPerformed
        // The current color is passed as the initial selection so that reopening the chooser
        // starts from it.
        Color chosen = JColorChooser.showDialog(this, "Choose", color);
        // the chooser returns null when cancelled; keep the previous color then
        if (chosen != null) {
            color = chosen;
        }
        // Re-applied even on cancel. The button background is the only visible indicator of the
        // chosen color.
        jButton2.setBackground(color);
    }//GEN-LAST:event_jButton2ActionPerformed

    private void jCheckBox1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBox1ActionPerformed
        // The thickness option can only be switched on while points are joined.
        jCheckBox2.setEnabled(jCheckBox1.isSelected());
    }//GEN-LAST:event_jCheckBox1ActionPerformed

    private void jCheckBox2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBox2ActionPerformed
        // The fourth column switches between the thickness value and the info text, so the table
        // must be rebuilt.
        this.fillTable();
        // The min and max thickness fields are editable only while the third value is used as
        // thickness.
        jLabel4.setEnabled(jCheckBox2.isSelected());
        jTextField1.setEnabled(jCheckBox2.isSelected());
        jLabel3.setEnabled(jCheckBox2.isSelected());
        jTextField2.setEnabled(jCheckBox2.isSelected());
    }//GEN-LAST:event_jCheckBox2ActionPerformed

    private void showInfoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_showInfoActionPerformed

    }//GEN-LAST:event_showInfoActionPerformed

    private void infoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_infoActionPerformed
        // Toggling info changes how the third value is parsed, so the table is rebuilt.
        this.fillTable();
    }//GEN-LAST:event_infoActionPerformed

    private void showNumberActionPerformed(ActionEvent evt) {//GEN-FIRST:event_showNumberActionPerformed

    }//GEN-LAST:event_showNumberActionPerformed

    private void jButton3ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton3ActionPerformed
        // Accepts both csv and txt, since both are read as plain text.
        FileNameExtensionFilter filter = new FileNameExtensionFilter("CSV","csv", "txt");
        File[] files = ChooseFile.getFilesFromChooser(this, 0, filter,"MAPY_OPEN_POINTS");
        
        // A null result means the chooser was cancelled. The current text is left untouched.
        if(files == null){
            return;
        }
        
        String f = "";
        
        for(File file:files){
             try {
                 // Decodes with the platform default charset. A file without a trailing newline gets
                 // one, so its last line does not run into the next file's first line.
                 String content = new String ( Files.readAllBytes( Paths.get(file.getAbsolutePath()) ) );
                 f+=content.endsWith("\n") ? content : content + "\n";
            } catch (Exception e) {
                // A file that cannot be read is skipped. The rest are still loaded.
                e.printStackTrace();
            }
        }
        
        // Replaces whatever was typed before rather than appending.
        this.jTextArea1.setText(f);
        this.fillTable();
    }//GEN-LAST:event_jButton3ActionPerformed

    public void fillTable(){
        // The parse depends on both checkboxes, so any handler that changes jCheckBox2 or info
        // must call this again to keep the table in step with the text.
        ArrayList<Coordinates> points = CoordinatesParser.parseCoordinates3(jTextArea1.getText(), jCheckBox2.isSelected(),info.isSelected());
        // Four columns, one more than the initial model. The fourth stays null when neither the
        // thickness value nor info text applies.
        Object[][] x = new Object[points.size()][4];
        int i = 0;
        for (Coordinates point : points) {
            // Row numbers start at 1 and follow the parsed order, not the line numbers of the
            // text.
            x[i][0] = i + 1;
            x[i][1] = point.getLat();
            x[i][2] = point.getLon();
            // The thickness value takes priority. Info text is shown only when jCheckBox2 is off
            // and the parser produced a CoordinateInfo.
            if(jCheckBox2.isSelected()){
                        x[i][3] = point.getValue();
                    }else{
                if(point instanceof CoordinateInfo){
                    x[i][3] = ((CoordinateInfo)point).getInfo();
                }
            }
            
            i++;
        }
        // The model is replaced rather than updated, so column widths, sorting and selection reset
        // on every refresh.
        jTable1.setModel(new javax.swing.table.DefaultTableModel(
                x,
                new String[]{
                    "#", "Lat", "Lon", "x"
                }
        ));
        
    }
    
    public int getMinLineWidth(){
        try{
            // An unparsable or empty field falls back to 1, the same as the field's initial text.
            return Integer.parseInt(jTextField1.getText());
        }catch(NumberFormatException e){
            return 1;
        }
        
    }
    
    public int getMaxLineWidth(){
        try{
            // Falls back to 5 when the field does not hold an integer, although the field starts
            // at "6".
            return Integer.parseInt(jTextField2.getText());
        }catch(NumberFormatException e){
            return 5;
        }
        
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jButton1;
    private JButton jButton2;
    private JButton jButton3;
    private JCheckBox jCheckBox1;
    private JCheckBox jCheckBox2;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JTable jTable1;
    private JTextArea jTextArea1;
    private JTextField jTextField1;
    private JTextField jTextField2;
    private JCheckBox showInfo;
    private JCheckBox showNumber;
    private JTextField textPointSize;
    private JCheckBox info;
    // End of variables declaration//GEN-END:variables

    public JCheckBox getInfo(){
        return this.info;
    }

    public void movePoint(Coordinates old, Coordinates newC) {
        String text = jTextArea1.getText();
        // Builds a pattern from the old latitude and longitude as written, with anything between
        // them kept through group 1, so "48.1, 17.2" becomes "49.0, 18.0" for a move to 49.0/18.0
        // with the comma and spacing preserved. The lazy ".*?" does not cross a newline, so both
        // numbers must sit on one line. replaceAll rewrites every line that matches, not only the
        // first. The table is not refreshed here.
        String newText = text.replaceAll("(?<![\\w.-])" + Pattern.quote("" + old.getLat()) + "(?![\\w.])(.*?)(?<![\\w.-])" + Pattern.quote("" + old.getLon()) + "(?![\\w.])", newC.getLat() + "$1" + newC.getLon());
        jTextArea1.setText(newText);
    }
    
    /**
     * Exposes the checkbox so other code can read whether the text labels should be displayed.
     */
    public JCheckBox getShowInfo(){
        return this.showInfo;
    }

}
