package DorraTro.gui;

import DorraTro.tools.ChooseFile;
import TormeTra.Flags;
import TormeTra.Settings;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;

/**
 * Trieda obsahuje implementáciu GUI okna pre nastavenia animátora. The fields are loaded from
 * Settings.getInstance() by refresh(), and written back to it and to settings.ini only by the
 * save button. Closing the window only hides it, so the same instance is shown again.
 */
public class SettingsMenu extends JFrame {

    private final JCheckBox diskCaching;
    private final JCheckBox memoryCaching;
    private final JSpinner threads;
    private final JTextField cacheFolder;
    private final JCheckBox limitCache;
    private final JSpinner cacheSize;
    private final JSpinner maxFps;
    private final JCheckBox showGrid;
    private final JCheckBox showAnimPaths;
    private final JCheckBox showAnimPathsOnHover;
    private final JCheckBox showAnimStats;
    private final JCheckBox showWarnings;
    private final JCheckBox ignoreQueueExceptions;
    private final JCheckBox grey;
    private final JSpinner brightness;
    private final JButton saveButton;

    /**
     * Konštruktor vytvorí GUI okno nastavení a naplní ho aktuálnymi hodnotami.
     */
    public SettingsMenu() {
        super("Nastavenia");
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        setResizable(false);
        setBounds(100, 100, 520, 468);
        getContentPane().setLayout(null);

        Font font = new Font("Tahoma", Font.PLAIN, 14);

        // Only lower bounds are set, so any value a program set in code can be shown.
        // Map tiles: caching, download threads and the cache folder with its size limit.
        JPanel tilesPanel = new JPanel();
        tilesPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        tilesPanel.setBounds(0, 0, 506, 150);
        getContentPane().add(tilesPanel);
        tilesPanel.setLayout(null);

        diskCaching = place(new JCheckBox("Ukladať dlaždice na disk"), font, tilesPanel, 16, 10, 230);

        memoryCaching = place(new JCheckBox("Ukladať dlaždice do pamäte"), font, tilesPanel, 256, 10, 230);

        place(new JLabel("Vlákna sťahovania:"), font, tilesPanel, 20, 44, 150);

        threads = place(new JSpinner(new SpinnerNumberModel(Integer.valueOf(10), Integer.valueOf(1), null, Integer.valueOf(1))), font, tilesPanel, 170, 44, 70);

        place(new JLabel("Priečinok cache:"), font, tilesPanel, 20, 78, 130);

        cacheFolder = new JTextField();
        cacheFolder.setFont(new Font("Tahoma", Font.PLAIN, 13));
        cacheFolder.setBounds(150, 78, 300, 24);
        tilesPanel.add(cacheFolder);

        JButton chooseFolder = new JButton("...");
        chooseFolder.setBounds(456, 78, 36, 24);
        chooseFolder.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A cancelled dialog leaves the typed path as it is.
                File f = ChooseFile.chooseFolder("Priečinok cache", "MAPY_CACHE_DIR");
                if (f != null) {
                    cacheFolder.setText(f.getAbsolutePath());
                }
            }
        });
        tilesPanel.add(chooseFolder);

        limitCache = place(new JCheckBox("Obmedziť cache na (MB):"), font, tilesPanel, 16, 112, 230);

        cacheSize = place(new JSpinner(new SpinnerNumberModel(Integer.valueOf(1000), Integer.valueOf(0), null, Integer.valueOf(100))), font, tilesPanel, 256, 112, 100);

        // Animation: frame rate and what is drawn over it.
        JPanel animationPanel = new JPanel();
        animationPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        animationPanel.setBounds(0, 148, 506, 150);
        getContentPane().add(animationPanel);
        animationPanel.setLayout(null);

        place(new JLabel("Max FPS (-1 bez obmedzenia):"), font, animationPanel, 20, 10, 220);

        maxFps = place(new JSpinner(new SpinnerNumberModel(Integer.valueOf(-1), Integer.valueOf(-1), null, Integer.valueOf(1))), font, animationPanel, 240, 10, 70);

        showGrid = place(new JCheckBox("Zobraziť mriežku"), font, animationPanel, 16, 44, 230);

        showAnimStats = place(new JCheckBox("Zobraziť štatistiky animácie"), font, animationPanel, 256, 44, 240);

        showAnimPaths = place(new JCheckBox("Zobraziť cesty animácie"), font, animationPanel, 16, 78, 230);

        showAnimPathsOnHover = place(new JCheckBox("Cesty pri prechode myšou"), font, animationPanel, 256, 78, 240);

        showWarnings = place(new JCheckBox("Zobraziť varovania"), font, animationPanel, 16, 112, 230);

        ignoreQueueExceptions = place(new JCheckBox("Ignorovať chyby frontov"), font, animationPanel, 256, 112, 240);

        // Map look: grey tiles and their brightness.
        JPanel mapLookPanel = new JPanel();
        mapLookPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        mapLookPanel.setBounds(0, 296, 506, 60);
        getContentPane().add(mapLookPanel);
        mapLookPanel.setLayout(null);

        grey = place(new JCheckBox("Šedá mapa"), font, mapLookPanel, 16, 18, 150);

        place(new JLabel("Jas:"), font, mapLookPanel, 256, 18, 50);

        brightness = place(new JSpinner(new SpinnerNumberModel(Double.valueOf(1.2), Double.valueOf(0.0), null, Double.valueOf(0.05))), font, mapLookPanel, 306, 18, 80);

        saveButton = new JButton("Uložiť");
        saveButton.setFont(new Font("Tahoma", Font.PLAIN, 13));
        saveButton.setBounds(392, 370, 99, 32);
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                save();
                setVisible(false);
            }
        });
        getContentPane().add(saveButton);

        JButton cancelButton = new JButton("Zrušiť");
        cancelButton.setFont(new Font("Tahoma", Font.PLAIN, 13));
        cancelButton.setBounds(283, 370, 99, 32);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
        getContentPane().add(cancelButton);

        refresh();
    }

    /**
     * Loads every field from Settings.getInstance(), dropping edits that were not saved.
     */
    public void refresh() {
        Settings s = Settings.getInstance();
        diskCaching.setSelected(s.isCacheDisk());
        memoryCaching.setSelected(s.isCacheMemory());
        threads.setValue(s.getThreads());
        cacheFolder.setText(s.getCacheLocation());
        limitCache.setSelected(s.isLimitCache());
        cacheSize.setValue(s.getCacheSize());
        maxFps.setValue(s.getMaxFps());
        showGrid.setSelected(s.isShowGrid());
        showAnimPaths.setSelected(s.isShowAnimPaths());
        showAnimPathsOnHover.setSelected(s.isShowAnimPathsOnHover());
        showAnimStats.setSelected(s.isShowAnimStats());
        showWarnings.setSelected(Flags.SHOW_WARNING);
        ignoreQueueExceptions.setSelected(Flags.IgnoreQueueExceptions);
        grey.setSelected(s.isGrey());
        brightness.setValue(s.getBrightness());
    }

    /**
     * Writes the fields to Settings.getInstance() and settings.ini. A change of grey or
     * brightness asks the map to redraw its tiles.
     */
    private void save() {
        Settings s = Settings.getInstance();
        s.setCacheDisk(diskCaching.isSelected());
        s.setCacheMemory(memoryCaching.isSelected());
        s.setThreads((Integer) threads.getValue());
        if (!cacheFolder.getText().isEmpty()) {
            s.setCacheLocation(cacheFolder.getText());
        }
        s.setLimitCache(limitCache.isSelected());
        s.setCacheSize((Integer) cacheSize.getValue());
        s.setMaxFps((Integer) maxFps.getValue());
        s.setShowGrid(showGrid.isSelected());
        s.setShowAnimPaths(showAnimPaths.isSelected());
        s.setShowAnimPathsOnHover(showAnimPathsOnHover.isSelected());
        s.setShowAnimStats(showAnimStats.isSelected());
        s.setShowWarnings(showWarnings.isSelected());
        s.setIgnoreQueueExceptions(ignoreQueueExceptions.isSelected());

        double newBrightness = ((Number) brightness.getValue()).doubleValue();
        if (s.isGrey() != grey.isSelected() || s.getBrightness() != newBrightness) {
            s.setGrey(grey.isSelected());
            s.setBrightness(newBrightness);
            s.setUpdateMap(true);
        }
        s.save();
    }

    /** Gives the component the font and places it in the panel, one row high. */
    private static <T extends JComponent> T place(T component, Font font, JPanel panel, int x, int y, int width) {
        component.setFont(font);
        component.setBounds(x, y, width, 24);
        panel.add(component);
        return component;
    }

    /**
     * Every showing reloads the fields, so the window opened from the toolbar shows the values in
     * force, including those changed in code since it was built.
     */
    @Override
    public void setVisible(boolean b) {
        if (b) {
            refresh();
        }
        super.setVisible(b);
    }
}
