/*
 * Shows a small fixed-size window where the user picks a zoom level from 5 to 18 and zooms the map
 * either about the middle of the animator view or about a typed latitude and longitude. The
 * checkbox decides the mode: while it is ticked, the coordinate labels and fields are disabled,
 * and the save handler reads the same checkbox to pick which zoom call to make. Saving does not
 * send the chosen level itself to the map manager but the difference from the manager's current
 * level. Closing only hides the frame, so the same instance and its entered values can be shown
 * again.
 */
package DorraTro.gui;

import DorraTro.map.MapManager;
import DorraTro.tools.Coordinates;
import DorraTro.tools.CoordinatesParser;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

public class ZoomMenu extends JFrame
{
    /**
     * Map manager that supplies the current zoom level and the animator size and carries out the
     * zoom; it is read only from the save handler.
     */
    private MapManager map;

    public ZoomMenu(MapManager map)
    {
        // This is a static, process-wide Swing setting read when a JFrame is constructed, not a
        // property of this one window.
        setDefaultLookAndFeelDecorated( true );

        initComponents();
        // HIDE_ON_CLOSE keeps the frame and its component state alive, so a later setVisible(true)
        // shows the previous zoom choice and coordinates again.
        this.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        // Assigned after initComponents; the listeners installed there use the map only when the
        // user clicks, which cannot happen before the constructor returns.
        this.map = map;
    }

    /**
     * Vytvorenie gui okna
     *
     */
    private void initComponents() {

        // All components are created first because the listeners and the layout below refer to the
        // fields.
        saveButton = new JButton();
        centerOnScreen = new JCheckBox();
        zoomLabel = new JLabel();
        zoomLevel = new JComboBox<>();
        latLabel = new JLabel();
        lonLabel = new JLabel();
        latField = new JTextField();
        lonField = new JTextField();

        setTitle("Nastavenie priblíženia");
        setResizable(false);

        saveButton.setText("Uložiť");
        // The anonymous listener only forwards to saveButtonActionPerformed, so the save logic
        // lives in one place.
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });

        // The checkbox starts selected, so the lat/lon labels and fields below start disabled. The
        // initial states here and at the disabled fields must stay in step with
        // centerOnScreenActionPerformed.
        centerOnScreen.setSelected(true);
        centerOnScreen.setText("Priblížiť na stred obrazovky");
        centerOnScreen.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                centerOnScreenActionPerformed(evt);
            }
        });

        zoomLabel.setText("Priblíženie");

        // Levels are stored as strings and parsed back with Integer.parseInt on save, so every
        // entry must stay a plain integer string; the first entry, 5, is selected by default.
        zoomLevel.setModel(new DefaultComboBoxModel<>(new String[] { "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18" }));

        latLabel.setText("Lat:");
        latLabel.setEnabled(false);

        lonLabel.setText("Lon:");
        lonLabel.setEnabled(false);

        latField.setEnabled(false);

        lonField.setEnabled(false);

        // Two rows are laid out: the checkbox, zoom label and combo box on top, and the lat/lon
        // labels and fields below. The save button is placed at the bottom right, with fixed pixel
        // widths for most components.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addContainerGap(-1, Short.MAX_VALUE)
                                .addComponent(saveButton)
                                .addGap(16, 16, 16))
                        .addGroup(layout.createSequentialGroup()
                                .addGap(16, 16, 16)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(latLabel, GroupLayout.PREFERRED_SIZE, 37, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(latField, GroupLayout.PREFERRED_SIZE, 153, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                                                .addComponent(lonLabel, GroupLayout.PREFERRED_SIZE, 37, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(lonField, GroupLayout.PREFERRED_SIZE, 146, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(centerOnScreen, GroupLayout.PREFERRED_SIZE, 175, GroupLayout.PREFERRED_SIZE)
                                                .addGap(72, 72, 72)
                                                .addComponent(zoomLabel, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(zoomLevel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                .addContainerGap(26, Short.MAX_VALUE))
        );
        // Rows are baseline-aligned, and the flexible gap above the save button lets it sit at the
        // bottom with a 16 px margin.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addGap(20, 20, 20)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(centerOnScreen)
                                        .addComponent(zoomLabel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(zoomLevel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGap(31, 31, 31)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(latLabel)
                                        .addComponent(lonLabel)
                                        .addComponent(latField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(lonField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 30, Short.MAX_VALUE)
                                .addComponent(saveButton)
                                .addGap(16, 16, 16))
        );

        // pack sizes the frame to the layout's preferred size, and because the frame is not
        // resizable, that size stays fixed.
        pack();
    }

    /**
     * Zakliknutie na tlacidlo pribiliz na stred obrazovky
     *
     * @param evt
     */
    private void centerOnScreenActionPerformed(ActionEvent evt)
    {
        // Each coordinate control is enabled exactly when the checkbox is not selected, so manual
        // coordinates are editable only in coordinate mode.
        latLabel.setEnabled(!centerOnScreen.isSelected());
        latField.setEnabled(!centerOnScreen.isSelected());
        lonLabel.setEnabled(!centerOnScreen.isSelected());
        lonField.setEnabled(!centerOnScreen.isSelected());
    }


    /**
     * Tlacidlo ulozit
     *
     * @param evt
     */
    private void saveButtonActionPerformed(ActionEvent evt)
    {
        // The selected combo item is always one of the integer strings set in initComponents, so
        // parsing it yields a level from 5 to 18.
        int newZoom = Integer.parseInt(zoomLevel.getSelectedItem().toString());
        // Zoom is passed as a relative step: current level 12 and chosen 15 give 3, chosen 9 gives
        // -3, and choosing the current level gives 0.
        int change = newZoom - this.map.getPosZ();

        if(centerOnScreen.isSelected())
        {
            // The zoom centre is a 1x1 rectangle at half the animator's width and height; for an
            // 800x600 view it is (400, 300).
            this.map.zoom(new Rectangle((int) (this.map.getAnimator().getWidth() / 2.0),
                                        (int) (this.map.getAnimator().getHeight() / 2.0), 1, 1), change);
        }
        else
        {
            // The two fields are joined as "lat, lon" and parsed together; for example, 48.1 and
            // 17.1 become "48.1, 17.1".
            ArrayList<Coordinates> coords = CoordinatesParser.parseCoordinates3(latField.getText()+ ", " + lonField.getText(), false, true);

            // When nothing can be parsed, the method returns without zooming and without any
            // message, and the window stays as it is.
            if(coords.isEmpty())
                return;

            // Only the first parsed coordinate is used, even if the text yields several.
            Coordinates c = coords.get(0);
            this.map.zoom(c, change);
        }
    }

    /**
     * Zobrazenie zoom okna
     *
     * @param b
     */
    @Override
    public void setVisible(boolean b) {
        // Only delegates to JFrame; the fields keep their previous contents between showings.
        super.setVisible(b);
    }

    // Variables declaration
    private JButton saveButton;
    /**
     * The save handler reads this checkbox to choose between zooming about the view centre and
     * zooming about the typed coordinates.
     */
    private JCheckBox centerOnScreen;
    private JComboBox<String> zoomLevel;
    private JLabel zoomLabel;
    private JLabel latLabel;
    private JLabel lonLabel;
    private JTextField latField;
    private JTextField lonField;
    // End of variables declaration

}
