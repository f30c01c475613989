import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public final class HighScores {
    private String storeName;
    private int capacity;
    private Vector names = new Vector();
    private Vector scores = new Vector();
    
    
    // Reads the table from the RMS store; it holds at most capacity rows.
    public HighScores(String storeName, int capacity) {
        this.storeName = storeName;
        this.capacity = capacity;
        byte[] data = Util.loadRecord(storeName);
        if (data == null) {
            return;
        }
        try {
            DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
            int rows = input.readInt();
            for (int i = 0; i < rows; ++i) {
                names.addElement(input.readUTF());
                scores.addElement(new Integer(input.readInt()));
            }
        }
        catch (Exception e) {}
    }
    
    
    // Returns how many rows the table holds.
    public int size() {
        return names.size();
    }
    
    
    // Returns the 1-based rank the score would take (below equal scores), or 0 when it doesn't make the table.
    public int rankOf(int score) {
        int rank = 1;
        while (rank <= size() && getScore(rank) >= score) {
            ++rank;
        }
        return rank <= capacity ? rank : 0;
    }
    
    
    // Puts a row in at the rank of its score; the last row drops off when the table is full.
    public void insert(String name, int score) {
        int rank = rankOf(score);
        if (rank == 0) {
            return;
        }
        names.insertElementAt(name, rank - 1);
        scores.insertElementAt(new Integer(score), rank - 1);
        if (size() > capacity) {
            names.removeElementAt(capacity);
            scores.removeElementAt(capacity);
        }
    }
    
    
    // Writes the table to the RMS store.
    public void save() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(bytes);
        try {
            output.writeInt(size());
            for (int rank = 1; rank <= size(); ++rank) {
                output.writeUTF(getName(rank));
                output.writeInt(getScore(rank));
            }
            Util.saveRecord(storeName, bytes.toByteArray());
        }
        catch (Exception e) {}
    }
    
    
    // Returns the name in the row of the 1-based rank.
    public String getName(int rank) {
        return (String)names.elementAt(rank - 1);
    }
    
    
    // Returns the score in the row of the 1-based rank.
    public int getScore(int rank) {
        return ((Integer)scores.elementAt(rank - 1)).intValue();
    }
}
