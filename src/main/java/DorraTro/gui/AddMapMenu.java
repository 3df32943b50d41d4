/*
 * Builds a small always-on-top window where the user names a new map, picks WMTS or WMS and enters
 * a tile server address. Pressing Save hands these three values to FileTools.addMap. The save
 * handler then records the chosen type and raises the mapAdded flag before hiding the window. A
 * caller can therefore poll isMapAdded and getMapType after the window closes, and reset the flag
 * with setMapAdded before the next use.
 */
package DorraTro.gui;

import DorraTro.tools.FileTools;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * Trieda obsahuje implementáciu GUI okna pre pridanie novej mapy.
 */
public class AddMapMenu extends SwingMenu {

    private JPanel contentPane;
    private JTextField mapName;
    private JTextField link;
    /**
     * Stays empty until Save is pressed, and only then takes the combo box's selection.
     */
    private String mapType = "";
    /**
     * Set to true by the save handler and never cleared inside this class; the caller resets it
     * through setMapAdded.
     */
    private boolean mapAdded = false;
    
    /**
     * Konštruktor vytvorí a inicializuje GUI pre pridanie novej mapy z online servera.
     */
    public AddMapMenu() {
        super("Nová mapa");
        setAlwaysOnTop(true);
        setBounds(100, 100, 517, 219);
        contentPane = new JPanel();
        contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        setContentPane(contentPane);
        // Absolute positioning: every child gets explicit setBounds coordinates, so moving or
        // resizing a component means editing those numbers by hand.
        contentPane.setLayout(null);
        
        JPanel namePanel = new JPanel();
        namePanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        namePanel.setBounds(0, 0, 504, 65);
        contentPane.add(namePanel);
        namePanel.setLayout(null);
        
        JLabel nameLabel = new JLabel("Názov mapy:");
        nameLabel.setBounds(10, 15, 106, 27);
        nameLabel.setFont(new Font("Tahoma", Font.PLAIN, 14));
        namePanel.add(nameLabel);
        
        mapName = new JTextField();
        // The field is assigned just above, so the getter returns the same component being
        // configured here.
        getMapName().setBounds(107, 15, 164, 27);
        getMapName().setFont(new Font("Tahoma", Font.PLAIN, 14));
        namePanel.add(getMapName());
        getMapName().setColumns(10);
        
        JLabel typeLabel = new JLabel("Typ mapy:");
        typeLabel.setFont(new Font("Tahoma", Font.PLAIN, 14));
        typeLabel.setBounds(289, 15, 106, 27);
        namePanel.add(typeLabel);
        
        JComboBox type = new JComboBox();
        type.setFont(new Font("Tahoma", Font.PLAIN, 14));
        // These two entries are the only type strings this window can pass to FileTools.addMap and
        // store in mapType.
        type.setModel(new DefaultComboBoxModel(new String[] {"WMTS", "WMS"}));
        type.setBounds(370, 17, 106, 26);
        namePanel.add(type);
        
        JPanel serverPanel = new JPanel();
        serverPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        serverPanel.setBounds(0, 63, 504, 65);
        contentPane.add(serverPanel);
        serverPanel.setLayout(null);
        
        JLabel serverLabel = new JLabel("Adresa servera:");
        serverLabel.setFont(new Font("Tahoma", Font.PLAIN, 14));
        serverLabel.setBounds(10, 15, 106, 30);
        serverPanel.add(serverLabel);
        
        link = new JTextField();
        // Prefilled template showing the expected form of a tile address, with ${z}, ${x} and ${y}
        // placeholders in the path.
        getLink().setText("https://example.org/${z}/${x}/${y}.png");
        getLink().setToolTipText("");
        getLink().setFont(new Font("Tahoma", Font.PLAIN, 14));
        getLink().setColumns(10);
        getLink().setBounds(116, 17, 363, 27);
        serverPanel.add(getLink());
        
        JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        buttonPanel.setBounds(0, 126, 504, 56);
        contentPane.add(buttonPanel);
        buttonPanel.setLayout(null);
        
        JButton saveButton = new JButton("Uložiť");
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The map is written first, with the field texts exactly as typed; mapType and
                // mapAdded are updated only afterwards, so if addMap throws, the flag stays false
                // and the window stays open.
                FileTools.addMap(getMapName().getText(), getLink().getText(), type.getSelectedItem().toString());
                mapType = type.getSelectedItem().toString();
                mapAdded = true;
                // Hides rather than disposes, so the same instance keeps its field contents and
                // can be shown again.
                setVisible(false);
            }
        });
        saveButton.setFont(new Font("Tahoma", Font.PLAIN, 14));
        saveButton.setBounds(382, 10, 98, 34);
        buttonPanel.add(saveButton);
    }

    /**
     * Metóda vracia či bola mapa pridaná.
     * @return boolean či bola mapa pridaná
     */
    public boolean isMapAdded() {
        return mapAdded;
    }

    /**
     * Metóda definuje či bola mapa pridaná.
     * @param mapAdded či bola mapa pridaná.
     */
    public void setMapAdded(boolean mapAdded) {
        this.mapAdded = mapAdded;
    }
    /**
     * Metóda vracia názov pridávanej mapy.
     * @return JTextField obsahujúci názov pridávanej mapy
     */
    public JTextField getMapName() {
        // Returns the live text field, not its text, so callers read or change what the user sees.
        return mapName;
    }
    
    /**
     * Metóda vracia adresu servera pre dlaždice pridávanej mapy
     * @return JTextField obsahujúci adresu servera pre dlaždice mapy
     */
    public JTextField getLink() {
        return link;
    }
   
    /**
     * Metóda vracia typ pridávanej mapy
     * @return  String obsahujúci typ mapy
     */
    public String getMapType() {
        return mapType;
    }
}
