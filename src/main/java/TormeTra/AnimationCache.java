package TormeTra;

import DorraTro.tools.DrawTools;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Animator cache, saving events in file.
 */
public class AnimationCache {

    protected BinaryFile mBinaryFile;
    
    /**
     * The file being replayed, kept apart from the one being recorded.
     */
    protected BinaryFile mReplayFile;
    
    protected File mSaveFile;
        
    protected File mOsmFile;
    
    protected Animator mAnimator;
    
    protected Thread exitThread;   
        
    protected boolean mRecording = false;
      
    protected boolean mReplaying = false;
           
    protected ReplayManager mReplayManager;
    
    /**
     * Object ID to item, filled while reading, so later ANIMATION and update records can find
     * their parent item.
     */
    protected HashMap<Integer, AnimItem> mAnimItems; // for adding aninmations to animitems    
    
    protected long mItems = 0;
    
    //Replications replay
    protected ArrayList<ReplicationReference> mReplicationsList;    
    protected int mCurrentReplication = -1;
    protected int mFirstSavedReplication = -1;
    /**
     * Set once a replication separator is read. From then on, records are only parsed to move the
     * file pointer past them, not replayed.
     */
    protected boolean mExploreFile = false;
    /**
     * True only during the first full read of a file, so separators are collected once.
     */
    protected boolean mFirstRead = false; // file loading first time, should save all replications
    
    // header file
    private BinFileHead mHead;
    
    AnimationCache(ReplayManager replayManager, Animator animator){
        mReplayManager = replayManager;
        mAnimator = animator;
        mReplicationsList = new ArrayList<ReplicationReference>();
    }
    
    /**
     * Does nothing while already recording. Otherwise it resets the item counter and opens a new
     * binary file with a fresh header.
     */
    public void record(File saveFile, File osmFile, Animator a){
        
        if(mRecording)
            return;
        
        mItems = 0;
        // Each file holds the images it uses.
        StaticData.getInstance().clearWritten();
        
        mAnimator = a;
        mOsmFile = osmFile;
        mSaveFile = saveFile;
        mHead = new BinFileHead();
        
        mBinaryFile = new BinaryFile(saveFile, mHead);
        
        addExitHook();     
             
        mRecording = true;
        
        // The start time feeds the elapsed-time text drawn while recording.
        startTime = System.currentTimeMillis();
    }
    
    public void stopRecording(){
        
        mRecording = false;  
        
        mBinaryFile.close(); 
    }   
    
    /**
     * Saving item into buffer, on item enqueued call.
     * @param item - converter item.
     */
    public void saveItem(AnimRecordItem item){   
        // Items with record ID -1 are never written, and nothing is written unless recording.
        if(!mRecording || item.getRecordID() == -1)
            return;
        
        if(Flags.DEBUG_BFILE)
             System.out.println("saving object: " + item.getRecordID());
        
        mItems++;
        
        // Widens the file's time range: an AnimItem spans its register time to the end of all its
        // animations, an Anim spans its start to its end.
        if(item instanceof AnimItem)
        {
            AnimItem ai = (AnimItem)item;
            mBinaryFile.updateTime(ai.getRegisterTime(), ai.getEndTimeOfAllAnims());
        }
                
        if(item instanceof Anim)
        {
            Anim a = (Anim)item;
            mBinaryFile.updateTime(a.getStartTime(), a.getEndTime());            
        }
        
        mBinaryFile.insert(item);
    }   
    
    /**
     * Clears the animator and reads the whole file. On this first read, separator positions are
     * collected for the replication menu.
     */
    public void play(File file){        
        mAnimator.clearAll();
        mAnimator.reset(); 
        
        mFirstRead = true;
        mAnimItems = new HashMap<Integer, AnimItem>();
        mItems = 0;
        mReplaying = true;
        // A new file brings its own replications and time range.
        mReplicationsList.clear();
        mReplayManager.clear();
    
        // Loading is stopped again in readingFinished().
        DrawTools.startLoading();
        
        // load binary
        mReplayFile = new BinaryFile(file, new BinFileHead());
        mReplayFile.readFile(this);
        
        mReplayManager.setActive(true); 
    }   
    
    /**
     * Separates objects from different replications
     */
    public void markNextReplication(){
        // mark that following objects are for new replication
        saveItem(new ReplicationSeparator(mAnimator.getReplCounter()));
    }
    
    /**
     * Read saved object from file
     * @param file
     * @throws IOException 
     */
    public void processSavedObject(RandomAccessFile file, int id) throws IOException{
        
        if(Flags.DEBUG_BFILE)
            System.out.println("reading object: " + RecordType.values()[id].toString() + " " + id); 
        
        switch(RecordType.values()[id]){   
                 
            case ANIMATION:{
                                
                Anim anim = new Anim();
                anim.read(file);
                
                // The parent item is one read earlier in this pass. An item registered before these
                // records (an earlier replication) is unknown, and its anim stays out of the replay.
                AnimItem parent = mAnimItems.get(anim.getParentID());
                if(!mExploreFile && parent != null){
                    parent.insertAnim(anim);
                    // A move made after its item was registered widens the replay range too.
                    mReplayManager.updateStartEndTime(anim.getStartTime());
                    mReplayManager.updateStartEndTime(anim.getEndTime());
                }
                
                break;
            }
            
            case ANIM_ITEM_IMAGE:{
                AnimImageItem imageItem = new AnimImageItem();
                imageItem.read(file);
                
                if(!mExploreFile){
                    mAnimItems.put(imageItem.getObjectID(), imageItem);
                    // Add register, must be LATER - available devices
                    mAnimator.addCommand(imageItem.getRegisterTime(), ReplayCommand.registerLater(imageItem));    
                    // Widens the replay range to cover this item's registration and the end of its
                    // animations.
                    mReplayManager.updateStartEndTime(imageItem.getRegisterTime());
                    mReplayManager.updateStartEndTime(imageItem.getEndTimeOfAllAnims());
                }
                break;
            }
                
            case ANIM_ITEM_SHAPE:{

                AnimShapeItem shapeItem = new AnimShapeItem();
                shapeItem.read(file);
                
                if(!mExploreFile){
                    mAnimItems.put(shapeItem.getObjectID(), shapeItem);
                    // Add register, must be LATER - available devices
                    mAnimator.addCommand(shapeItem.getRegisterTime(), ReplayCommand.registerLater(shapeItem));
                    mReplayManager.updateStartEndTime(shapeItem.getRegisterTime());
                    mReplayManager.updateStartEndTime(shapeItem.getEndTimeOfAllAnims());                                    
                }

                break;
            }        
                
            case ANIM_ITEM_TEXT:{

                AnimTextItem textItem = new AnimTextItem();
                textItem.read(file); 

                if(!mExploreFile){
                    mAnimItems.put(textItem.getObjectID(), textItem);
                    // Add register, must be LATER - available devices
                    mAnimator.addCommand(textItem.getRegisterTime(), ReplayCommand.registerLater(textItem));
                    mReplayManager.updateStartEndTime(textItem.getRegisterTime());
                    mReplayManager.updateStartEndTime(textItem.getEndTimeOfAllAnims());
                }
                
                break;
            }
                
            case STATIC_IMAGE:{
                
                // Static images are read even while exploring, and the flag lets StaticData decide
                // what to keep.
                StaticData.getInstance().readImage(file, mExploreFile);
                
                break;
            }
            
            case ANIM_REPLICATION_SEPARATOR:{
                
                ReplicationSeparator rs = new ReplicationSeparator();
                rs.read(file);
                
                // now only search for replications
                mExploreFile = true;
                
                if(mFirstRead){
                    // Numbers the replication this separator ends, from 1 in each file, and stores
                    // the file position just after it, which is where that replication's records end.
                    mReplicationsList.add(new ReplicationReference(""+(mReplicationsList.size()+1), file.getFilePointer()));
                }
                
                break;
            }
            
            case ANIM_BACKGROUND_IMAGE:{         
                
                loadBackground(file);
                
                break;
            }
            
            case ANIM_BACKGROUND_COLOR:{         
                
                loadBackgroundColor(file);
                
                break;
            }
            
            case ANIMATOR_CLEAR:{
                
                // The time is read even while exploring so the file pointer stays aligned with the
                // next record.
                double clearTime = file.readDouble();
                if(!mExploreFile)
                    mAnimator.addCommand(clearTime, ReplayCommand.clear());
                
                break;
            }
            
            // An update record starts with the int ID of the item it changes, which is looked up
            // in mAnimItems. The change of an item not known there is only read past.
            default:{
                
                double time = 0;

                // try to read update data
                AnimItem item = mAnimItems.get(file.readInt());
                time = ItemUpdate.read(file, RecordType.values()[id], item, mAnimator, mExploreFile || item == null);
                mReplayManager.updateStartEndTime(time);
                
                break;
            }
            
        } 
        
        // Every record is counted, including those only explored.
        mItems++;
        mReplayManager.setNRecords(mItems);
    }
    
    public Thread getExitThread()
    {
        return exitThread;
    }
    
    /**
     * Registers a shutdown hook that saves the binary file on exit.
     */
    private void addExitHook()
    {
        // The hook saves the binary file when the JVM exits, and is kept so getExitThread() can
        // return it.
        Runtime.getRuntime().addShutdownHook(exitThread = new Thread(){
        @Override
        public void run(){
            close();    
        }});
    }
    
    public void close(){
        mBinaryFile.close();
    }    
    
    /**
     * Runs on a new thread and skips anything not ending in ".dat" or ".bin". Each play() clears
     * the animator, so every file replaces the one before.
     */
    public void loadBinaryFiles(List<File> files){
        
        Thread thread = new Thread(){
        @Override
        public void run() {
            for(File file: files){
                if(!file.getName().endsWith(".dat") && !file.getName().endsWith(".bin"))
                    continue;
                play(file);
            }   
        }};
        
        thread.start();       
    }
    
    private long startTime;
    private Font defaultFont = new Font("Segoe UI", Font.PLAIN, 18);
    public void draw(Graphics2D g, int width, int height){
        
        if(mRecording)
        {
            Font oldFont = g.getFont();
            g.setFont(defaultFont);

            long fileSizeBytes = mBinaryFile.getSize();
            long now = System.currentTimeMillis();
            long durationMs = now - startTime;

            // Formátovanie veľkosti súboru
            String sizeStr = fileSizeBytes + " B";
            // The tests are strict and divide as integers: 1024 B stays "1024 B", 5000 B shows "4
            // KB", 3,500,000 B shows "3 MB".
            if (fileSizeBytes > 1024 * 1024)
                sizeStr = (fileSizeBytes / (1024 * 1024)) + " MB";
            else if (fileSizeBytes > 1024)
                sizeStr = (fileSizeBytes / 1024) + " KB";

            String info = String.format("Veľkosť: %s | Čas: %d ms", sizeStr, durationMs);

            FontMetrics fm = g.getFontMetrics();
            int textWidth = fm.stringWidth(info);
            int textHeight = fm.getHeight();

            int padding = 6;

            // Umiestni vľavo dole
            int rectX = 0;
            // The box starts at the left edge, placed from the bottom of the drawing area.
            int rectY = height - padding - textHeight;
            int rectW = textWidth + padding * 2;
            int rectH = textHeight + padding * 2;

            // Biela výplň
            g.setColor(Color.white);
            g.fillRect(rectX, rectY, rectW, rectH);

            // Čierny text
            g.setColor(Color.black);
            g.drawString(info, rectX + padding, rectY + padding + fm.getAscent());

            g.setFont(oldFont);
        }
        
        if(mReplaying)
            mReplayManager.draw(g, width, height);
    }
    
    public boolean isReplaying() {
        return mReplaying;
    }

    /**
     * Turning replay on or off also turns the replay manager on or off.
     */
    public void setReplaying(boolean replaying) {
        mReplayManager.setActive(replaying);
        
        mReplaying = replaying;
    }
    
    public void saveBackground(BufferedImage image, double simTime){
        if(!mRecording)
            return;
        saveItem(new BackgroundItem(image, simTime));
    }
    
    public void saveBackground(Color color, double simTime){
        if(!mRecording)
            return;
        saveItem(new BackgroundColorItem(color, simTime));
    }
    
    /**
     * A read error is logged and not thrown. The background change is queued only outside
     * exploration.
     */
    public void loadBackground(RandomAccessFile file){
        
        BackgroundItem item = new BackgroundItem();
        try{
            item.read(file);
            if(!mExploreFile)
                mAnimator.addCommand(item.getSimTime(), ReplayCommand.changeBackground(item.getImage()));
        }
        catch(IOException ex){
            Logger.getLogger(AnimationCache.class.getName()).log(Level.SEVERE, null, ex);
        }        
    }
    
    public void loadBackgroundColor(RandomAccessFile file){
        
        BackgroundColorItem item = new BackgroundColorItem();
        try{
            item.read(file);
            if(!mExploreFile)
                mAnimator.addCommand(item.getSimTime(), ReplayCommand.changeBackgroundColor(item.getColor()));
        }
        catch(IOException ex){
            Logger.getLogger(AnimationCache.class.getName()).log(Level.SEVERE, null, ex);
        }        
    }
    
    public void saveAnimClear(AnimItem item){
        if(!mRecording)
            return;
        // The clear is stamped with the animator's current internal simulation time.
        saveItem(new ClearItem(mAnimator.getInternalSimTime()));
    }
    
    /**
     * Called every time animation ends read data of one replication   
     */
    public void readingFinished(){
        // add replications menu items
        if(mFirstRead)
            for(ReplicationReference replicationReference: mReplicationsList)
                mReplayManager.addReplication(replicationReference.getId());

        mFirstRead = false;
        mExploreFile = false;

        DrawTools.stopLoading();   
    }
    
    /**
     * Accepts IDs with or without the "Repl: " prefix. An unknown ID does nothing.
     */
    public void switchReplication(String id){
        
        if(Flags.DEBUG_BFILE)
            System.out.println("selected: "+id.replace("Repl: ",""));
        
        for (int i = 0; i < mReplicationsList.size(); i++) {
            if(mReplicationsList.get(i).getId().equals(id.replace("Repl: ",""))){
                
                mAnimator.clearAll();
                mAnimator.reset();
                mAnimItems.clear();
                mItems = 0;
                
                // A replication runs from the end of the one before, or from the first record, to
                // the end of its own separator.
                if(i == 0)
                    mReplayFile.readFile(this);
                else
                    mReplayFile.readFile(this, mReplicationsList.get(i-1).getAddress(), mReplicationsList.get(i).getAddress()); 
                
                return;
            }
        }
    }

    public boolean isRecording() {
        return mRecording;
    }
}
