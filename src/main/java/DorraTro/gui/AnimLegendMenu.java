/*
 * Shows a fixed-size settings window for an AnimLegend. The constructor seeds the spinners,
 * checkbox and style combo from the legend's current values. The Save button reads them back and
 * pushes them to the legend in one legend.setStyle call. Nothing reaches the legend before Save,
 * so setPosition only moves the position spinners until the next save.
 */
package DorraTro.gui;

import TormeTra.AnimLegend;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Simple JFrame GUI for configuring AnimLegend (icon size, font size, position, style).
 */
public class AnimLegendMenu extends JFrame {
    private final AnimLegend legend;
    private final JSpinner spinnerFontSize;
    private final JSpinner spinnerPadding;
    private final JSpinner spinnerIconSize;
    private final JSpinner spinnerX;
    private final JSpinner spinnerY;
    private final JCheckBox chkFixed;
    private final JComboBox<String> cmbStyle;
    private final JButton btnSave;
    
    public AnimLegendMenu(AnimLegend legend) {
        this.legend = legend;
        
        // SpinnerNumberModel throws IllegalArgumentException for an initial value outside its
        // bounds, so a legend with font size outside 8 to 72, padding outside 0 to 100 or icon
        // size outside 4 to 64 makes this constructor fail.
        spinnerFontSize = new JSpinner(new SpinnerNumberModel(legend.getFontSize(), 8, 72, 1));
        spinnerPadding = new JSpinner(new SpinnerNumberModel(legend.getPadding(), 0, 100, 1));
        spinnerIconSize  = new JSpinner(new SpinnerNumberModel(legend.getIconSize(), 4, 64, 1));
        // A null position starts both spinners at 0.0, and these models hold Double values.
        spinnerX = new JSpinner(new SpinnerNumberModel(legend.getPosition() == null ? 0.0 : legend.getPosition().getX(), 0.0, 10000.0, 1.0));
        spinnerY = new JSpinner(new SpinnerNumberModel(legend.getPosition() == null ? 0.0 : legend.getPosition().getY(), 0.0, 10000.0, 1.0));
        chkFixed = new JCheckBox("Fixed position", legend.isFixed());
        cmbStyle = new JComboBox<>(new String[]{"Dark", "Light"});
        // Index 0 means dark and index 1 means light; saveSettings reads the same mapping back.
        cmbStyle.setSelectedIndex(legend.isLight() ? 1 : 0);
        btnSave = new JButton("Save");
        
        btnSave.addActionListener(e -> saveSettings());
        
        buildUI();
        setTitle("Animation Legend Settings");
        setResizable(false);
        // Closing only hides the frame, so this instance can be shown again with its state intact.
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        // pack must follow buildUI so the window is sized from the components already added.
        pack();
        setLocationRelativeTo(null);
    }
    
    private void buildUI() {
        JPanel panel = new JPanel(new GridBagLayout());
        // One constraints object is reused for every cell, so gridwidth and anchor carry over
        // until changed; the checkbox spans two columns and the Save button four, centered.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(8,8,8,8);
        c.anchor = GridBagConstraints.WEST;
        
        int row = 0;
        c.gridx=0; c.gridy=row; panel.add(new JLabel("Font size:"), c);
        c.gridx=1; panel.add(spinnerFontSize, c);
        c.gridx=2; panel.add(new JLabel("Text padding:"), c);
        c.gridx=3; panel.add(spinnerPadding, c);
        row++;
        
        c.gridx=0; c.gridy=row; panel.add(new JLabel("Icon size:"), c);
        c.gridx=1; panel.add(spinnerIconSize, c);
        c.gridx=2; panel.add(new JLabel("Style:"), c);
        c.gridx=3; panel.add(cmbStyle, c);
        row++;
        
        c.gridx=0; c.gridy=row; panel.add(new JLabel("Position X:"), c);
        c.gridx=1; panel.add(spinnerX, c);
        c.gridx=2; panel.add(new JLabel("Position Y:"), c);
        c.gridx=3; panel.add(spinnerY, c);
        row++;
        
        c.gridx=0; c.gridy=row; c.gridwidth = 2; panel.add(chkFixed, c);
        row++;
        
        c.gridx=0; c.gridy=row; c.gridwidth = 4; c.anchor = GridBagConstraints.CENTER;
        panel.add(btnSave, c);
        
        getContentPane().add(panel);
    }
    
    private void saveSettings() {
        // These casts hold because the three models were built from int arguments and yield
        // Integer values.
        int fontSize = (Integer) spinnerFontSize.getValue();
        int iconSize  = (Integer) spinnerIconSize.getValue();
        int padding = (Integer) spinnerPadding.getValue();
        // position spinners may hold Double or Integer values
        int x = ((Number) spinnerX.getValue()).intValue();
        // intValue truncates, so a spinner value of 12.7 is saved as 12.
        int y = ((Number) spinnerY.getValue()).intValue();
        boolean fixed = chkFixed.isSelected();
        boolean light = cmbStyle.getSelectedIndex() == 1;
        
        legend.setStyle(fontSize, iconSize, padding, x, y, fixed, light);
        JOptionPane.showMessageDialog(this, "Settings saved successfully.");
    }
    
    public void setPosition(int x, int y) {
        // Integer values land in the double-based models, which is why saveSettings reads
        // positions through Number.
        spinnerX.setValue(x);
        spinnerY.setValue(y);
    }
}
