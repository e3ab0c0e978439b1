/*
 * Keeps a player's per-level progress in memory and persists it in MIDP record stores. Each level
 * has six small values held at or above a per-level minimum, a bit set of achievement flags per
 * stage that countFlags totals into a 0–5 rating, and six high-score ints stored as three
 * main/second pairs. loadLevel and saveLevel move one level's values and flags to and from record
 * id level+1 of one store, while loadHighScores and saveHighScores move the whole score table to
 * record 1 of another. When a needed store or level record is missing, the load methods write the
 * current in-memory state instead, so defaults should be set before loading.
 */
package unnamed;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class LevelProgress
{
    public final int INDEX_MAIN;

    public final int INDEX_SECOND;

    public final int INDEX_THIRD;

    /**
     * Distance from a main score to its paired second score within a highScores row; three pairs
     * fill the six columns.
     */
    private final int OFFSET;

    public final int COLUMN_COUNT;

    private int[][] highScores;  // per level: 3 main values followed by 3 second values

    /**
     * Bit set per level and stage, where bit n set means flag n was earned; sized from the
     * constructor's arguments.
     */
    private int[][] achievements;

    private int[][] thresholds;

    /**
     * Current values per level, shaped like thresholds; saveLevel stores each as one byte.
     */
    private int[][] levelValues;

    private int rowCount;

    private int columnCount;

    private boolean debugMode;
    
    /**
     * Substituted for level 0's values when debugMode is on.
     */
    private final int[] fullValues;

    public LevelProgress(int columnCount, int rowCount, GameCanvas gc)
    {
        this.INDEX_MAIN = 0;
        this.INDEX_SECOND = 1;
        this.INDEX_THIRD = 2;
        this.OFFSET = 3;
        this.COLUMN_COUNT =  6;

        highScores = new int[][] {
            {0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0},
        };

        // minimum value per level and index
        thresholds = new int[][] {
             { 5,   5,   5,   3,   3,   5},
             { 5,   3,   5,   4,   4,   5},
             { 3,   5,   5,   5,   3,   5},
             { 4,   5,   3,   5,   3,   5},
             { 5,   3,   5,   5,   3,   5},
             { 3,   5,   5,   5,   4,   4},
             { 5,   3,   5,   3,   5,   4},
        };
        
        this.fullValues = new int[] {9,9,9,9,9,9};
        
        this.achievements = new int[rowCount][columnCount];
        // Starts all zeros, below every threshold, until resetLevel or loadLevel fills it.
        this.levelValues = new int[thresholds.length][thresholds[0].length];
        // Copied once, so a later change to the canvas flag is not seen here.
        this.debugMode = gc.cheatEnabled;
        this.rowCount = rowCount;
        this.columnCount = columnCount;
    }

    /**
     * column is the pair number 0–2, so pair 1 writes main to slot 1 and second to slot 4.
     */
    public void setPair(int row, int column, int main, int second)
    {
        this.highScores[row][column] = main;
        this.highScores[row][column + OFFSET] = second;
    }

    public int getFirst(int row, int column)
    {
        return this.highScores[row][column];
    }

    public int getSecond(int row, int column)
    {
        return this.highScores[row][column + OFFSET];
    }

    /**
     * Each entry is a bit position; Java int shifts use only the low five bits, so positions
     * should be 0–31. Setting a bit that is already set changes nothing.
     */
    public void addFlags(int level, int stage, int[] flags)
    {
        for (int i = 0; i < flags.length; i++)
        {
            this.achievements[level][stage] |= 1 << flags[i];
        }
    }
    
    public int countFlags(int level)
    {
        int count = 0;
        int current = 0;
        // Only the first columnCount stages of the level are counted.
        for (int stage = 0; stage < this.columnCount; stage++)
        {
            current = 1;
            // All 32 bits are tested; at 1<<31 current is negative, but the equality test still
            // matches the sign bit.
            for (int i = 0; i < 32; i++)
            {
                if ((achievements[level][stage] & current) == current)
                count++;
                current = current << 1;
            }
        }
        return count;
    }
    
    public int getRating(int level)
    {
        // Example: 10 flags fails the checks against 3 and 8 but is below 14, so the rating is 2.
        int stars = this.countFlags(level);
        
        if (stars < this.getThreshold(1)) return 0;
        if (stars < this.getThreshold(2)) return 1;
        if (stars < this.getThreshold(3)) return 2;
        if (stars < this.getThreshold(4)) return 3;
        if (stars < this.getThreshold(5)) return 4;
        return 5;
    }
    
    /**
     * Cumulative flag counts needed for ratings 1 to 5; any other argument returns a value above
     * all of them.
     */
    public int getThreshold(int level)
    {

        if (level == 1) return 3;
        if (level == 2) return 8;
        if (level == 3) return 14;
        if (level == 4) return 21;
        if (level == 5) return 28;
        return 666;
    }

    public boolean hasFlag(int level, int stage, int index)
    {
        int current = 1 << index;
        return ((this.achievements[level][stage] & current) == current);
    }

    /**
     * Returns the stored row itself, so writes through it skip trySetValue's minimum check.
     */
    public int[] getValues(int level)
    {
        return this.levelValues[level];
    }

    public int getValue(int level, int index)
    {
        return this.levelValues[level][index];
    }

    public boolean trySetValue(int level, int index, int value)
    {
        // A value below the level's minimum is rejected and leaves the stored value unchanged.
        if (value >= thresholds[level][index])
        {
            this.levelValues[level][index] = value;
            return true;
        }
        return false;
    }

    public void resetLevel(int level, boolean save)
    {
        // Values return to their minimums, the lowest that trySetValue allows.
        for (int i = 0; i < this.levelValues[level].length; i++)
        {
            this.levelValues[level][i] = this.thresholds[level][i];
        }

        // Clears GameCanvas.levelCount stages, the same count saveLevel writes and loadLevel
        // reads.
        for (int i = 0; i < GameCanvas.levelCount; i++)
        {
            this.achievements[level][i] = 0;
        }
        if (save)
        {
            this.saveLevel(level);
        }
    }

    public void loadLevel(int level)
    {
        RecordStore recordStore = null;
        int record;
        int index;

        try
        {
            // Passing false makes a missing store throw RecordStoreNotFoundException, handled
            // below by saving the current state.
            recordStore = RecordStore.openRecordStore("ShaunCareer", false);
            // Record ids start at 1, so level 0 uses record 1.
            record = level + 1;  // record index starts at 1
            byte[] data = recordStore.getRecord(record);

            index = 0;
            // loop through level values
            for (int i = 0; i < 6; i++)
            {
                // Masking with 0xff reads each byte as 0–255, undoing the byte cast in saveLevel.
                levelValues[level][index++] = data[i] & 0xff;
            }
            // loop through level achievements
            for (int i = 0; i < GameCanvas.levelCount; i++)
            {
                // Each stage's flags occupy four little-endian bytes after the six value bytes.
                achievements[level][i] = readInt(data, index);
                index += 4;
            }
            recordStore.closeRecordStore();
            recordStore = null;
        }
        catch (RecordStoreNotFoundException e)
        {
            // Creates the store and this level's record from whatever is in memory now.
            this.saveLevel(level);
        }
        catch (InvalidRecordIDException e)
        {
            this.saveLevel(level);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Non-null only when an exception skipped the close above, since the success path
            // clears it.
            if (recordStore != null)
            {
                try
                {
                    recordStore.closeRecordStore();
                    recordStore = null;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        
        if (this.debugMode)
        {
            // Assigns the array itself rather than a copy, so level 0 and fullValues then share
            // storage.
            this.levelValues[0] = this.fullValues;
        }
    }

    public void saveLevel(int index)
    {
        RecordStore recordStore = null;
        boolean recordExists = false;
        // Six value bytes plus four bytes per stage; with a levelCount of 6 that is 30 bytes.
        int length = 6 + GameCanvas.levelCount * 4;
        byte[] data = new byte[length];
        byte[] bytes;
        int dataIndex;

        try
        {
            recordStore = RecordStore.openRecordStore("ShaunCareer", true);
            dataIndex = 0;

            // save values
            for (int i = 0; i < 6; i++)
            {
                // The byte cast keeps only the low 8 bits, so values above 255 do not survive a
                // save and load.
                data[dataIndex++] = (byte)this.levelValues[index][i];
            }

            // save achievements
            for (int i = 0; i < GameCanvas.levelCount; i++)
            {
                bytes = this.toBytes(achievements[index][i]);
                data[dataIndex++] = bytes[0];
                data[dataIndex++] = bytes[1];
                data[dataIndex++] = bytes[2];
                data[dataIndex++] = bytes[3];
            }

            // check if level record exists, create it if not
            try
            {
                recordStore.getRecordSize(index + 1);  // record index starts at 1
                // A record whose length differs from the current layout is overwritten too.
                recordExists = true;
            }
            catch (InvalidRecordIDException e)
            {
                recordExists = false;
            }

            if (!recordExists)
            {
                // addRecord takes the store's next free id; it is not given index + 1.
                recordStore.addRecord(data, 0, data.length);
            }
            else
            {
                recordStore.setRecord(index + 1, data, 0, data.length);
            }

            recordStore.closeRecordStore();
            recordStore = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (recordStore != null)
            {
                try
                {
                    recordStore.closeRecordStore();
                    recordStore = null;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    public void loadHighScores()
    {
        RecordStore recordStore = null;
        int index;

        try
        {
            recordStore = RecordStore.openRecordStore("ShaunHighScores", false);
            // If record 1 is missing or too short, the exception falls into the empty generic
            // catch and highScores keeps its current contents.
            byte[] data = recordStore.getRecord(1);

            index = 0;
            // loop through scores
            for (int level = 0; level < GameCanvas.levelCount; level++)
            {
                for (int column = 0; column < 6; column++)
                {
                    // Row level, column c is read from byte offset (level*6 + c)*4, the layout
                    // saveHighScores writes.
                    highScores[level][column] = readInt(data, index);
                    index += 4;
                }
            }

            recordStore.closeRecordStore();
            recordStore = null;
        }
        catch (RecordStoreNotFoundException e)
        {
            // Only a missing store triggers this save, writing the current table (zeros on first
            // run) so the store exists next time.
            this.saveHighScores();
        }
        catch (Exception e)
        {
        }
        finally
        {
            if (recordStore != null)
            {
                try
                {
                    recordStore.closeRecordStore();
                    recordStore = null;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    public void saveHighScores()
    {
        RecordStore recordStore = null;
        boolean recordExists = false;
        // Three pairs times two ints times four bytes gives 24 bytes per level.
        byte[] data = new byte[GameCanvas.levelCount * 3 * 2 * 4];
        byte[] bytes;
        int index;

        try
        {
            recordStore = RecordStore.openRecordStore("ShaunHighScores", true);
            index = 0;

            // loop through high scores
            for (int level = 0; level < GameCanvas.levelCount; level++)
            {
                for (int column = 0; column < 6; column++)
                {
                    bytes = this.toBytes(highScores[level][column]);
                    data[index++] = bytes[0];
                    data[index++] = bytes[1];
                    data[index++] = bytes[2];
                    data[index++] = bytes[3];
                }
            }

            // check if record exists, create it if not
            try
            {
                // Throws InvalidRecordIDException when record 1 does not exist yet, which selects
                // addRecord below.
                recordStore.getRecordSize(1);
                recordExists = true;
            }
            catch (InvalidRecordIDException e)
            {
                recordExists = false;
            }

            // Only record id 1 is used, whatever its size.
            if (!recordExists)
            {
                recordStore.addRecord(data, 0, data.length);
            }
            else
            {
                recordStore.setRecord(1, data, 0, data.length);
            }

            recordStore.closeRecordStore();
            recordStore = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (recordStore != null)
            {
                try
                {
                    recordStore.closeRecordStore();
                    recordStore = null;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    // little-endian
    private byte[] toBytes(int value)
    {
        // The unsigned shift brings in zeros, so a negative value keeps its exact bit pattern
        // across the four bytes.
        byte[] bytes = new byte[4];
        bytes[0] = (byte)(value & 0xFF);
        // The byte cast keeps the low 8 bits after each shift. For example, 513 (0x201) gives
        // {0x01, 0x02, 0x00, 0x00}.
        bytes[1] = (byte)(value >>>= 8);
        bytes[2] = (byte)(value >>>= 8);
        bytes[3] = (byte)(value >>>= 8);
        return bytes;
    }

    // little-endian: read from the most significant (last) byte down
    private int readInt(byte[] bytes, int startIndex)
    {
        // Inverse of toBytes: for bytes {0x01, 0x02, 0x00, 0x00} it ORs in 0x00, 0x00, 0x02 and
        // 0x01 with shifts between, giving 0x201 = 513.
        int value = 0;
        int index = startIndex + 3;

        // Masking with 0xff stops a byte of 0x80 or more from sign-extending and setting the high
        // bits already built.
        value |= bytes[index--] & 0xff;
        value = value << 8;

        value |= bytes[index--] & 0xff;
        value = value << 8;

        value |= bytes[index--] & 0xff;
        value = value << 8;

        value |= bytes[index--] & 0xff;

        return value;
    }
}
