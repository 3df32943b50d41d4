/*
 * Builds undoable replay steps. Each static factory returns an anonymous ReplayCommand whose
 * execute applies one change to an AnimItem or to the Animator, or puts back what was there
 * before. check drives both directions from the inherited mTime and mExecuted: it sets mExecuted
 * when time reaches mTime and clears it when time drops back below. execute reads that flag to
 * choose between apply and restore. The previous value is saved at the moment the change is
 * applied, not when the command is built, so undo returns the target to its state just before the
 * step.
 */
package TormeTra;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

public class ReplayCommand extends Command {

    /**
     * Literally false, so a replay command never reports itself finished; firing forward and
     * backward is left entirely to check.
     */
    protected boolean isFinished(double pSimTime) {
        return false;
    }

    // fires once when time reaches mTime, and once more (to undo) when time goes back before it
    protected boolean check(double simTime) {
        // Example with mTime 5: times 4, 6, 7, 3 give false, true (mExecuted set), false, then
        // true (mExecuted cleared). An undo is only reported after a forward firing, so the saved
        // value exists before any restore reads it.
        if (simTime < mTime && mExecuted) {
            mExecuted = false;
            return true;
        } else if (simTime < mTime) return false;
        else if (mExecuted) {
            return false;
        } else if (simTime >= mTime) {
            mExecuted = true;
            return true;
        }
        // Reached only when a comparison involves NaN, since NaN fails both the < and the >= test.
        return false;
    }

    public static ReplayCommand changeColor(Color newColor) {
        return new ReplayCommand() {
            private Color oldColor;

            // A set mExecuted means check has just fired forward, so the current color is
            // remembered and the new one applied. A cleared flag means undo, which writes the
            // remembered color back.
            protected void execute(double simTime, AnimItem item) {
                if(mExecuted) {
                    oldColor = getItemColor(item);
                    setItemColor(item, newColor);
                }
                else
                    setItemColor(item, oldColor);
            }

            private Color getItemColor(AnimItem item) {
                // Only shape and text items carry a color here. Any other item yields null, and
                // setItemColor ignores it, so such items are untouched in both directions.
                if (item instanceof AnimShapeItem shapeItem) return shapeItem.getColor();
                else if (item instanceof AnimTextItem textItem) return textItem.getColor();
                return null;
            }

            private void setItemColor(AnimItem item, Color color) {
                if (item instanceof AnimShapeItem shapeItem) shapeItem.setColor(color);
                else if (item instanceof AnimTextItem textItem) textItem.setColor(color);
            }
        };
    }

    public static ReplayCommand changePositionAlignment(AnimItem.PositionAlignment pa) {
        return new ReplayCommand() {
            private AnimItem.PositionAlignment oldPA;

            protected void execute(double simTime, AnimItem item) {
                if(mExecuted) {
                    // The alignment is read at firing time, so undo restores whatever alignment
                    // was in effect then, even if it changed after the command was built.
                    oldPA = item.getPositionAlignment();
                    item.setPositionAlignment(pa);
                }
                else
                    item.setPositionAlignment(oldPA);
            }

        };
    }

    public static ReplayCommand changeSize(double size) {
        return new ReplayCommand() {
            private double oldSize;

            protected void execute(double simTime, AnimItem item) {
                if(mExecuted) {
                    // Same apply-or-restore split as changeColor, with the size read from the item
                    // just before it is overwritten.
                    oldSize = getItemSize(item);
                    setItemSize(item, size);
                }
                else
                    setItemSize(item, oldSize);
            }

            private double getItemSize(AnimItem item) {
                // Items other than shape or text report 0.0 here, and setItemSize leaves them
                // unchanged.
                if (item instanceof AnimShapeItem shapeItem) return shapeItem.getSize();
                else if (item instanceof AnimTextItem textItem) return textItem.getSize();
                return 0.0;
            }

            // This size parameter shadows the factory's size. The same helper therefore writes the
            // new size going forward and oldSize on undo.
            private void setItemSize(AnimItem item, double size) {
                if (item instanceof AnimShapeItem shapeItem) shapeItem.setSize(size);
                else if (item instanceof AnimTextItem textItem) textItem.setSize(size);
            }
        };
    }

    public static ReplayCommand changeAlwaysVisible(boolean aVisible) {
        return new ReplayCommand() {
            private boolean oldAVisible;

            protected void execute(double simTime, AnimItem item) {
                if(mExecuted) {
                    // The always-visible flag and the plain visible flag below are saved and
                    // restored separately, each by its own command.
                    oldAVisible = item.isAlwaysVisible();
                    item.setAlwaysVisible(aVisible);
                }
                else
                    item.setAlwaysVisible(oldAVisible);
            }
        };
    }

    public static ReplayCommand changeVisible(boolean visible) {
        return new ReplayCommand() {
            private boolean oldVisible;

            protected void execute(double simTime, AnimItem item) {
                if(mExecuted) {
                    oldVisible = item.isVisible();
                    item.setVisible(visible);
                }
                else
                    item.setVisible(oldVisible);
            }
        };
    }

    public static ReplayCommand changeZIndex(int zIndex) {
        return new ReplayCommand() {
            private int oldZIndex;

            protected void execute(double simTime, AnimItem item) {
                if(mExecuted) {
                    // The z-index in force when the step fires is what undo writes back.
                    oldZIndex = item.getzIndex();
                    item.setZIndex(zIndex);
                }
                else
                    item.setZIndex(oldZIndex);
            }
        };
    }

    public static ReplayCommand changeId(int id) {
        return new ReplayCommand() {
            private int oldId;

            protected void execute(double simTime, AnimItem item) {
                if(mExecuted) {
                    // The object id is swapped on the item itself, and undo writes back the id
                    // read at firing time.
                    oldId = item.getObjectID();
                    item.setObjectID(id);
                }
                else
                    item.setObjectID(oldId);
            }
        };
    }

    public static ReplayCommand changeRotation(double rotation) {
        return new ReplayCommand() {
            private double oldRotation;

            protected void execute(double simTime, AnimItem item) {
                if(mExecuted) {
                    // Rotation is set absolutely here, unlike RotateCommand, which adds small
                    // increments over a time span.
                    oldRotation = item.getRotation();
                    item.setRotation(rotation);
                }
                else
                    item.setRotation(oldRotation);
            }
        };
    }


    public static ReplayCommand changeWidth(int width) {
        return new ReplayCommand() {
            private int oldWidth;

            protected void execute(double simTime, AnimItem item) {
                // Image and shape items each get their own cast branch, and both share oldWidth.
                // Any other item type is left alone in both directions.
                if(item instanceof AnimImageItem){
                    AnimImageItem imageItem = (AnimImageItem) item;
                    if(mExecuted) {
                        oldWidth = (int) imageItem.getWidth();
                        imageItem.setWidth(width);
                    }
                    else
                        imageItem.setWidth(oldWidth);
                } else if(item instanceof AnimShapeItem){
                    AnimShapeItem shapeItem = (AnimShapeItem) item;
                    if(mExecuted) {
                        oldWidth = (int) shapeItem.getWidth();
                        shapeItem.setWidth(width);
                    }
                    else
                        shapeItem.setWidth(oldWidth);
                }
            }
        };
    }

    public static ReplayCommand changeHeight(int height) {
        return new ReplayCommand() {
            private int oldHeight;

            protected void execute(double simTime, AnimItem item) {
                // Same split as changeWidth: only image or shape items are resized, and all other
                // item types are untouched.
                if(item instanceof AnimImageItem){
                    AnimImageItem imageItem = (AnimImageItem) item;
                    if(mExecuted) {
                        oldHeight = (int) imageItem.getHeight();
                        imageItem.setHeight(height);
                    }
                    else
                        imageItem.setHeight(oldHeight);
                } else if(item instanceof AnimShapeItem){
                    AnimShapeItem shapeItem = (AnimShapeItem) item;
                    if(mExecuted) {
                        oldHeight = (int) shapeItem.getHeight();
                        shapeItem.setHeight(height);
                    }
                    else
                        shapeItem.setHeight(oldHeight);
            }
            }
        };
    }

    public static ReplayCommand changeImage(BufferedImage image) {
        return new ReplayCommand() {
            private BufferedImage oldImage;

            protected void execute(double simTime, AnimItem item) {
                    // Expects an AnimImageItem; any other item makes this cast throw
                    // ClassCastException.
                    AnimImageItem imageItem = (AnimImageItem) item;
                    if(mExecuted) {
                        oldImage = imageItem.getImage();
                        imageItem.setImage(image);
                    }
                    else
                        imageItem.setImage(oldImage);
                }
            };
    }

    public static ReplayCommand changeFill(boolean fill) {
        return new ReplayCommand() {
            private boolean oldFill;

            protected void execute(double simTime, AnimItem item) {
                // Needs an AnimShapeItem, as do changeShape and changeAnimShape; other item types
                // make the cast throw.
                AnimShapeItem shapeItem = (AnimShapeItem) item;
                if(mExecuted) {
                    oldFill = shapeItem.isFill();
                    shapeItem.setFill(fill);
                }
                else
                    shapeItem.setFill(oldFill);
            }
        };
    }

    public static ReplayCommand changeShape(Shape shape) {
        return new ReplayCommand() {
            private Shape oldShape;

            protected void execute(double simTime, AnimItem item) {
                AnimShapeItem shapeItem = (AnimShapeItem) item;
                if(mExecuted) {
                    oldShape = shapeItem.getShape();
                    shapeItem.setShape(shape);
                }
                else
                    shapeItem.setShape(oldShape);
            }
        };
    }

    /**
     * Swaps the item's AnimShape through getAnimShape and setAnimShape, which is separate from the
     * java.awt.Shape that changeShape replaces.
     */
    public static ReplayCommand changeAnimShape(AnimShape shape) {
        return new ReplayCommand() {
            private AnimShape oldShape;

            protected void execute(double simTime, AnimItem item) {
                AnimShapeItem shapeItem = (AnimShapeItem) item;
                if(mExecuted) {
                    oldShape = shapeItem.getAnimShape();
                    shapeItem.setAnimShape(shape);
                }
                else
                    shapeItem.setAnimShape(oldShape);
            }
        };
    }

    public static ReplayCommand changeText(String text) {
        return new ReplayCommand() {
            private String oldText;

            protected void execute(double simTime, AnimItem item) {
                // Needs an AnimTextItem, as does changeFont below.
                AnimTextItem textItem = (AnimTextItem) item;
                if(mExecuted) {
                    oldText = textItem.getText();
                    textItem.setText(text);
                }
                else
                    textItem.setText(oldText);
            }
        };
    }

    public static ReplayCommand changeFont(Font font) {
        return new ReplayCommand() {
            private Font oldFont;

            protected void execute(double simTime, AnimItem item) {
                AnimTextItem textItem = (AnimTextItem) item;
                if(mExecuted) {
                    oldFont = textItem.getFont();
                    textItem.setFont(font);
                }
                else
                    textItem.setFont(oldFont);
            }
        };
    }

    public static ReplayCommand registerLater(AnimItem item) {
        return new ReplayCommand() {
            private boolean prevRegistered;

            // Acts on the Animator rather than on an item, and looks the item up by its object id.
            protected void execute(double simTime, Animator animator) {
                if(mExecuted) {
                    //store previous state
                    prevRegistered  = animator.getAnim(item.getObjectID()) != null;
                    // If something was already registered under this id, nothing is registered.
                    // The undo below then leaves that entry in place, so only a registration made
                    // by this command is taken back.
                    if(!prevRegistered)
                        animator.register(item);
                } else {
                    if(!prevRegistered)
                        animator.remove(item.getObjectID());
                }
            }
        };
    }

    public static ReplayCommand remove(AnimItem item) {
        return new ReplayCommand() {
            private boolean prevRegistered;
            private ArrayList<Anim> prevAnims;
            private AnimItem prevState;

            protected void execute(double simTime, Animator animator) {
                if(mExecuted) {
                    //store previous state
                    prevState = animator.getAnim(item.getObjectID());
                    prevRegistered = prevState != null;
                    if(prevRegistered) {
                        prevAnims = prevState.getAnims();
                    }
                    // remove is called even when nothing was registered under the id.
                    animator.remove(item.getObjectID());
                } else {
                    // Undo re-registers the saved item, gives it back its saved anims and sets it
                    // visible. When nothing was registered at firing time, undo does nothing.
                    if(prevRegistered) {
                        animator.register(prevState);
                        prevState.setListOfAnims(prevAnims);
                        prevState.setVisible(true);
                    }
                }
            }
        };
    }

    public static ReplayCommand changeBackground(BufferedImage image) {
        return new ReplayCommand() {
            private BufferedImage prev;
            protected void execute(double simTime, Animator animator) {
                if(mExecuted) {
                    // The background image held at firing time is what undo puts back.
                    prev = animator.getBackgroundImage();
                    animator.setBackgroundImage(image);
                } else {
                    animator.setBackgroundImage(prev);
                }
            }
        };
    }

    public static ReplayCommand changeBackgroundColor(Color color) {
        return new ReplayCommand() {
            private Color prev;
            // Same save-and-restore pattern as changeBackground, applied to the animator's
            // background color.
            protected void execute(double simTime, Animator animator) {
                if(mExecuted) {
                    prev = animator.getBackground();
                    animator.setBackground(color);
                } else {
                    animator.setBackground(prev);
                }
            }
        };
    }

    public static ReplayCommand changeFlippedH() {
        return new ReplayCommand() {
            // There is no mExecuted branch, so flipHorizontal runs on the forward firing and again
            // on the undo firing.
            protected void execute(double simTime, AnimItem item) {
                ((AnimImageItem) item).flipHorizontal();
            }
        };
    }

    public static ReplayCommand changeFlippedV() {
        return new ReplayCommand() {
            // Same as changeFlippedH, with flipVertical called on both the forward and the undo
            // firing.
            protected void execute(double simTime, AnimItem item) {
                ((AnimImageItem) item).flipVertical();
            }
        };
    }

    public static ReplayCommand changeLabel(String label) {
        return new ReplayCommand() {
            private String oldText;

            protected void execute(double simTime, AnimItem item) {
                if(mExecuted) {
                    // Label and tooltip commands each save the text seen when they fire and write
                    // it back on undo.
                    oldText = item.getLabel();
                    item.setLabel(label);
                }
                else
                    item.setLabel(oldText);
            }
        };
    }

    public static ReplayCommand changeTooltip(String tt) {
        return new ReplayCommand() {
            private String oldText;

            protected void execute(double simTime, AnimItem item) {
                if(mExecuted) {
                    oldText = item.getToolTip();
                    item.setToolTip(tt);
                }
                else
                    item.setToolTip(oldText);
            }
        };
    }

    public static ReplayCommand changeAutoRotate(boolean value) {
        return new ReplayCommand() {
            private boolean prev;

            protected void execute(double simTime, AnimItem item) {
                if(mExecuted) {
                    // Saves and restores the auto-rotate flag with the usual forward and undo
                    // split.
                    prev = item.isAutoRotate();
                    item.setAutoRotate(value);
                }
                else
                    item.setAutoRotate(prev);
            }
        };
    }

    public static ReplayCommand changeInitR(double value) {
        return new ReplayCommand() {
            private double prev;

            protected void execute(double simTime, AnimItem item) {
                if(mExecuted) {
                    // Saves and restores the item's initial direction.
                    prev = item.getInitialDirection();
                    item.setInitialDirection(value);
                }
                else
                    item.setInitialDirection(prev);
            }
        };
    }

    public static ReplayCommand changeClear() {
        return new ReplayCommand() {
            private ArrayList<Anim> prevAnims;

            protected void execute(double simTime, AnimItem item) {
                if(mExecuted) {
                    // The anims are copied into a new list before item.clear(), so the saved
                    // entries do not depend on what clear does to the item's own list. Undo
                    // installs this copy.
                    prevAnims = new ArrayList<>(item.getAnims());
                    item.clear();
                }
                else
                    item.setListOfAnims(prevAnims);
            }
        };
    }

    public static ReplayCommand clear() {
        return new ReplayCommand() {
            private ArrayList<AnimItem> prevItems;
            private TreeMap<Integer, ArrayList<AnimItem>> prevLayers;
            private ArrayList<Command> prevCommands;
            private HashMap<Integer, AnimItem> prevItemsById;

            protected void execute(double simTime, Animator animator) {
                if(mExecuted) {
                    // Keeps the animator's item list, z-index layers, commands and id map as
                    // returned by their getters, then clearAll empties the animator.
                    prevItems = animator.getAnimItems();
                    prevLayers = animator.getZIndexLayers();
                    prevCommands = animator.getCommands();
                    prevItemsById = animator.getAnimObjectsItemById();
                    animator.clearAll();
                }
                else {
                    // Undo sets all four back: the item list, the id map, the layers and the
                    // command list.
                    animator.setAnimItems(prevItems);
                    animator.setAnimObjectsItemWithId(prevItemsById);
                    animator.setLayers(prevLayers);
                    animator.setCommands(prevCommands);
                }
            }
        };
    }

}
