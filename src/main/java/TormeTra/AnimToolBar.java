/*
 * Places a vertical column of icon buttons on the animator's canvas for zooming, opening menus,
 * importing record files, recording and settings. The constructor defers init() to the Swing event
 * thread. init() either builds the buttons once or shows and hides the ones already built. Each
 * add() call puts its button below the one before, so the order of the add calls sets the order on
 * screen. The map, point and export buttons are added only when the animator is a GISAnimator.
 * record() starts or stops recording through the animator and then updates the record icon.
 */
package TormeTra;

import DorraTro.GISAnimator;
import DorraTro.tools.ChooseFile;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Toolbar for animator control.
 */
public class AnimToolBar {
    
    protected IAnimator animatorInterface;
    protected ArrayList<JButton> buttons;
    protected JButton recordButton;
    protected JButton layerButton;
    protected JButton addPointButton;
    protected JButton importButton;
    protected JButton exportButton;
    protected JButton settingsButton;
    protected JButton zoomButton;
    protected JButton zoomIn;
    protected JButton zoomOut;
    
    protected Animator animator;
    protected boolean visible = true;
    /**
     * Top-left corner of the next button; startY grows with each add, so with size 22 the buttons
     * sit at y 90, 122, 154 and so on.
     */
    protected double starX = 30;
    protected double startY = 90;
    /**
     * Icon size passed to every icon; each button is size+8 pixels square.
     */
    protected int size = 22;
    
    AnimToolBar(IAnimator anim)
    {
        this.animatorInterface = anim;
        
        // animator is set only when the interface object is an Animator, and init() and every
        // action below use it.
        if(anim instanceof Animator)
            animator = (Animator)anim;   
        
        buttons = new ArrayList<JButton>();
        
        // Building the buttons and changing the canvas are deferred to the event dispatch thread.
        SwingUtilities.invokeLater(() -> { init(); });
    }
    
    public void init(){     
        // A null layout is needed so that the bounds set in add() are kept.
        animator.canvas().setLayout(null);

        // Hiding hides the buttons and showing shows them again; they are built only once, as
        // the canvas' remove(int) removes animation items, not components.
        if(!visible || !buttons.isEmpty())
        {
            for(JButton button:buttons)
                button.setVisible(visible);
        }
        else
        {
            zoomIn = new JButton("");
            zoomIn.addActionListener(new ActionListener(){
            @Override
                public void actionPerformed(ActionEvent e) {
                    // Zooms about the centre of the animator with -1, and zoomOut uses 1; the
                    // centre is truncated, so a width of 801 gives x 400.
                    animator.zoomTo(new Point((int)(animator.getWidth()/2.0),(int)(animator.getHeight()/2.0)), -1);
                }
            });
            add(zoomIn, new ZoomInButton(size, 0));

            zoomOut = new JButton("");
            zoomOut.addActionListener(new ActionListener(){
            @Override
                public void actionPerformed(ActionEvent e) {
                    animator.zoomTo(new Point((int)(animator.getWidth()/2.0),(int)(animator.getHeight()/2.0)), 1);  
                }
            });
            add(zoomOut, new ZoomInButton(size, 1));
            
            if(animator instanceof GISAnimator)
            {
                
                zoomButton = new JButton("");
                zoomButton.addActionListener(new ActionListener(){
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        ((GISAnimator)animator).getZoomMenu().setVisible(true);
                    }
                }); 
                add(zoomButton, new ZoomInButton(size, 2));                               
                
                layerButton = new JButton("");
                layerButton.addActionListener(new ActionListener(){
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        ((GISAnimator)animator).getMapManager().getMapMenu().show();
                    }
                }); 
                add(layerButton, new LayersIcon(size));
                
                addPointButton = new JButton("");
                addPointButton.addActionListener(new ActionListener(){
                @Override
                    public void actionPerformed(ActionEvent e) {
                        ((GISAnimator)animator).getPointsManager().getGui().setVisible(true);
                    }
                });
                add(addPointButton, new AddPointIcon(size));
                
            }
            
            recordButton = new JButton("");
            recordButton.addActionListener(new ActionListener(){
            @Override
                public void actionPerformed(ActionEvent e) {
                    record();
                }
            });
            add(recordButton, new RecordingIcon(size, false));
        
            importButton = new JButton("");
            importButton.addActionListener(new ActionListener(){
            @Override
                public void actionPerformed(ActionEvent e) {
                    // The chooser offers only files ending in .bin or .dat.
                    FileNameExtensionFilter filter = new FileNameExtensionFilter("BIN", "bin", "dat");
                    File[] chosenFiles = ChooseFile.getFilesFromChooser(null, JFileChooser.FILES_ONLY, filter, "MAPY_IMPORT_BUTTON");
                    
                    // A cancelled or empty choice returns without calling checkFiles.
                    if (chosenFiles == null || chosenFiles.length == 0)
                        return;
                    
                    // The chosen array is copied into a list, the form checkFiles is given.
                    ArrayList<File> files = new ArrayList<>();
                    for (File file : chosenFiles)
                        files.add(file);
                    animator.checkFiles(files);
                }
            });
            add(importButton, new ImportFileButton(size));
            
            if(animator instanceof GISAnimator)
            {      
    		exportButton = new JButton("");
    		exportButton.addActionListener(new ActionListener(){
                @Override
                    public void actionPerformed(ActionEvent e) {
                            ((GISAnimator)animator).getExport().getExportMenu().showMenu();
                    }}
    		);

    		add(exportButton, new ExportImageButton(size));
                
            }
            
            settingsButton = new JButton("");
            settingsButton.addActionListener(new ActionListener(){
            @Override
                public void actionPerformed(ActionEvent e) {

                    Settings.getInstance().getMenu().setVisible(true);
                }
            });
            add(settingsButton, new SettingsButton(size)); 
        }        
    }
    
    public void add(JButton component, Icon icon)
    {
        // Fixed x and the current y, with the button a little larger than its icon.
        component.setBounds((int)starX, (int)startY, size+8, size+8);         
        component.setIcon(icon);
        buttons.add(component);
        animator.canvas().add(component);
        
        // Moves the next button down by its height plus a 2 pixel gap (32 for size 22).
        startY += size + 10;
    }
    
    public void draw(Graphics2D g)
    {
    }
    
    public boolean isVisible() {
        return visible;
    }

    /**
     * Every change of visibility runs init() again, which either builds the buttons or hides or
     * shows them.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        init();
    }
    
    /**
     * Stops recording if recording is running, otherwise asks for a file and starts recording.
     */
    public void record()
    {
        // The state is read from the animator's cache, so the button stops a recording however it
        // was started.
        if(animator.getAnimCache().isRecording())
        {
            animator.stopRecording(); 
        }
        else
        {
            File f = ChooseFile.chooseDestFile("uložiť nahrávku", "bin", "KEY_ANIM_RECORD");
            // A cancelled dialog leaves recording off and does not change the icon.
            if(f == null)
                return;
            animator.record(f);
        }
        // The icon follows the state the cache reports after the call rather than assuming the
        // toggle worked.
        updateRecordButton(animator.getAnimCache().isRecording());
    }
    
    /**
     * Updates button state.
     * @param status
     */
    public void updateRecordButton(boolean status)
    {
        // recordButton exists only after init() has built the buttons.
        recordButton.setIcon(new RecordingIcon(size, status));
    } 
}
