/*
 * Builds the export settings window for a MapExport. It holds width and height spinners kept at
 * the animator's aspect ratio, a target PNG path and a checkbox for adapting the map zoom. Export
 * starts export.run on a new thread with those values and the map manager's current Z, then hides
 * the window and clears the active flag. Cancel only hides the window, while closing it from the
 * frame also clears the flag. showMenu reloads the export's default size before display. The
 * export field is assigned last in the constructor, and the listeners read it only when they fire.
 */
package DorraTro.gui;

import DorraTro.MapExport;
import DorraTro.tools.ChooseFile;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DefaultFormatter;

/**
 * Trieda obsahuje implementáciu gui okna pre nastavenie exportu.
 */
public class ExportMenu extends SwingMenu {
    
    private JTextField filePath;
    private MapExport export;
    
    private final JSpinner spinnerHeight;
    private final JSpinner spinnerWidth;
    private final JButton exportButton;
    private final JCheckBox autoLevel;

    public ExportMenu(MapExport export){
        super("Nastavenie exportu");
        setBounds(100, 100, 550, 244);
        // Null layout: every component is placed by absolute setBounds coordinates.
        getContentPane().setLayout(null);
        
        
        exportButton = new JButton("Exportovať");
        
        exportButton.setBounds(412, 152, 99, 32);
        exportButton.setFont(new Font("Tahoma", Font.PLAIN, 13));
        getContentPane().add(exportButton);
        
        JButton cancelButton = new JButton("Zrušiť");
        cancelButton.setBounds(303, 152, 99, 32);
        cancelButton.setFont(new Font("Tahoma", Font.PLAIN, 13));
        getContentPane().add(cancelButton);
        cancelButton.addActionListener(new ActionListener(){ 
            public void actionPerformed(ActionEvent e){
               setVisible(false);
            }
        });
                
        JPanel sizePanel = new JPanel();
        sizePanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        sizePanel.setBounds(0, 0, 536, 77);
        getContentPane().add(sizePanel);
        sizePanel.setLayout(null);
        
        JLabel pxLabel = new JLabel("px");
        pxLabel.setBounds(452, 24, 62, 22);
        sizePanel.add(pxLabel);
        pxLabel.setFont(new Font("Tahoma", Font.PLAIN, 14));
        
        spinnerHeight = new JSpinner();
       
        spinnerHeight.setBounds(354, 24, 88, 26);
        sizePanel.add(spinnerHeight);
        spinnerHeight.setFont(new Font("Tahoma", Font.PLAIN, 14));
        
        spinnerWidth = new JSpinner();
        spinnerWidth.setBounds(158, 25, 88, 26);
        sizePanel.add(spinnerWidth);
        spinnerWidth.setFont(new Font("Tahoma", Font.PLAIN, 14));
        
        JLabel heightLabel = new JLabel("px      výška:");
        heightLabel.setBounds(256, 27, 88, 20);
        sizePanel.add(heightLabel);
        heightLabel.setFont(new Font("Tahoma", Font.PLAIN, 15));
        
        JLabel widthLabel = new JLabel("Rozlíšenie:     šírka:");
        widthLabel.setBounds(26, 24, 150, 26);
        sizePanel.add(widthLabel);
        widthLabel.setFont(new Font("Tahoma", Font.PLAIN, 15));
        
        JPanel filePanel = new JPanel();
        filePanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        filePanel.setBounds(0, 74, 536, 68);
        getContentPane().add(filePanel);
        filePanel.setLayout(null);
        
        JLabel fileLabel = new JLabel("Umiestnenie súboru:");
        fileLabel.setFont(new Font("Tahoma", Font.PLAIN, 14));
        fileLabel.setBounds(22, 15, 130, 33);
        filePanel.add(fileLabel);
        
        filePath = new JTextField();
        filePath.setFont(new Font("Tahoma", Font.PLAIN, 13));
        filePath.setBounds(162, 19, 300, 24);
        filePanel.add(filePath);
        filePath.setColumns(10);
        
        JFileChooser  fc = new JFileChooser();
        // The chooser is never displayed; it only builds the default path, vystup.png on the
        // user's Desktop, which the text field then shows.
        fc.setSelectedFile(new File(System.getProperty("user.home") + System.getProperty("file.separator") + "Desktop" + System.getProperty("file.separator") + "vystup.png"));
        filePath.setText(fc.getSelectedFile().getPath());
                
        JButton chooseFileButton = new JButton("New button");
        chooseFileButton.addActionListener(new ActionListener(){ 
            public void actionPerformed(ActionEvent e){
               // A null result leaves the current path unchanged.
               File f = ChooseFile.chooseDestFile("Výstupné video", "png", "MAPY_EXPORT_PNG");
               if (f != null) filePath.setText(f.getAbsolutePath());
            }
        });
        
        chooseFileButton.setBounds(472, 19, 36, 24);
        filePanel.add(chooseFileButton);
        
        
        spinnerHeight.addChangeListener(new ChangeListener(){
            public void stateChanged(ChangeEvent ce){
                // Width follows height by the animator's width-to-height ratio: on an 800 by 600
                // animator, a height of 900 gives 900 * 1.333 = 1200, truncated to int.
                spinnerWidth.setValue((int)((Integer)spinnerHeight.getValue()*((double)export.getMapManager().getAnimator().getWidth()/export.getMapManager().getAnimator().getHeight())));
            }
        });
        
        spinnerWidth.addChangeListener(new ChangeListener(){
            public void stateChanged(ChangeEvent cee){
                // Reverse mapping: width 1600 on an 800 by 600 animator gives height 1200. A
                // spinner fires no change event when set to its current value, which ends the
                // back-and-forth between the two listeners once the values agree.
                spinnerHeight.setValue((int)((Integer)spinnerWidth.getValue()/((double)export.getMapManager().getAnimator().getWidth()/export.getMapManager().getAnimator().getHeight())));
            }
        });
        
        ((DefaultFormatter)((JFormattedTextField)spinnerWidth.getEditor().getComponent(0)).getFormatter()).setCommitsOnValidEdit(true);
        ((DefaultFormatter)((JFormattedTextField)spinnerHeight.getEditor().getComponent(0)).getFormatter()).setCommitsOnValidEdit(true);
        
        exportButton.addActionListener(new ActionListener(){ 
            public void actionPerformed(ActionEvent e){
                
                Thread t = new Thread(){
                    @Override
                    public void run(){
                        // Height is recomputed from width right before exporting, and that change
                        // runs the height listener, which may shift the width by truncation: width
                        // 1601 on a 4:3 animator gives height 1200 and then width 1600.
                        spinnerHeight.setValue((int)((Integer)spinnerWidth.getValue()/((double)export.getMapManager().getAnimator().getWidth()/export.getMapManager().getAnimator().getHeight())));
                        export.run((Integer)spinnerWidth.getValue(), (Integer)spinnerHeight.getValue(), filePath.getText(), export.getMapManager().getPosZ(), autoLevel.isSelected());
                    }
                };
                t.start();
                
                // These run at once on the event thread, without waiting for the export thread to
                // finish.
                setVisible(false);
                export.setActive(false);
            }
        });
        
        
        autoLevel = new JCheckBox("Prispôsobiť priblíženie mapy");
        autoLevel.setSelected(true);
        autoLevel.setFont(new Font("Tahoma", Font.PLAIN, 14));
        autoLevel.setBounds(24, 159, 203, 21);
        // The models are installed after the listeners are attached; both sizes are limited to 100
        // through 15000, and showMenu overwrites these starting values before display.
        spinnerHeight.setModel(new SpinnerNumberModel(1920, 100, 15000, 1));
        spinnerWidth.setModel(new SpinnerNumberModel(1080, 100, 15000, 1));
        getContentPane().add(autoLevel);
       
       
        Preferences node = Preferences.userRoot();
        // The fallback is the literal text user.dir, not the system property, and serves only to
        // detect that no path was stored.
        String dirPath = node.get("MAPY_EXPORT_PNG_F", "user.dir");
        // Every .png is stripped and exactly one is appended below, so a stored path of maps/plan
        // and one of maps/plan.png both become maps/plan.png; an empty stored value leaves the
        // Desktop default in place.
        dirPath = dirPath.replace(".png", "");
        if(!dirPath.isEmpty() && !dirPath.equals("user.dir")){
            filePath.setText(dirPath+".png");
        }
        
        this.addWindowListener(new WindowAdapter(){
            @Override
            public void windowClosing(WindowEvent event)
            {
                // Closing from the window frame clears the active flag just as Export does.
                export.setActive(false);
            }
        });
        
        this.export=export;
     
    }
    
    @Override
    public void showMenu(){
        // Height is set before width, so the later width change drives its listener last and the
        // shown height is derived from the default width through the animator ratio.
        spinnerHeight.setValue(export.getDefaultHeight());
        spinnerWidth.setValue(export.getDefaultWidth());
        super.showMenu();
    }

}
