/*
 * Saves and loads the game through MIDP record stores, each holding one record: store "B" keeps
 * the board and score, and store "A" keeps the settings. saveGame deletes the store and writes a
 * fresh record, and loadGame reads the first record returned. Both pick the encoder or decoder by
 * comparing the store name with ==, which matches only the string literals "A" and "B", not an
 * equal string built at run time. Read and write errors are printed and swallowed, so a failed
 * load can leave the game partly overwritten.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class SaveStore {   
    
    /**
     * Shared handle for whichever call is running. Only canLoadGame clears it afterwards.
     */
    private static RecordStore store = null;
    
    /**
     * Record layout for "B": 64 groups of value, flag and moveCount ints, then time as a long,
     * then score and level, for 64*12+16 = 784 bytes. moveCount repeats in every group.
     */
    private static void writeState (final DataOutputStream out)  {    	
        System.out.println("saveGame(data) - in");      
        try {
            	for (int i = 0; i < 64; i++) {            
                out.writeInt (PairsApp.gameScreen.board.cardValues[i]);    
                out.writeInt (PairsApp.gameScreen.board.cardFlags[i]);
                out.writeInt(PairsApp.gameScreen.moveCount);
            		}    
            
            	out.writeLong(PairsApp.gameScreen.time);
            
            out.writeInt(GameCanvas.score);
            out.writeInt(PairsApp.gameScreen.level);
        } catch (Exception e) {  
            System.out.println("Error saveGame: " + e);  
            
        }  
        System.out.println("saveGame(data) - out");  
    }  
    
    public final void saveGame (final String p_where) {    
        System.out.println("saveGame() - in"); 
        
        // Deleting first keeps the record added below as the only one in the store.
        deleteRecord(p_where);
        
        try {  
            store = RecordStore.openRecordStore(p_where, true);  

                ByteArrayOutputStream baos 
                		= new ByteArrayOutputStream();  
                DataOutputStream dout = new DataOutputStream (baos);  

                // Any name other than these two literals writes an empty record.
                if (p_where == "B") {
                	writeState (dout);
                } else if (p_where == "A") {
                	writePrefs (dout);
                }

                store.addRecord (baos.toByteArray(), 0,
                		baos.toByteArray().length);  

                store.closeRecordStore();   
        } catch (Exception ex) {  
            System.out.println(ex.toString());  
            // A failed save leaves no store rather than a partial one; an open store can't be deleted.
            try { store.closeRecordStore(); } catch (Exception e) { }
            deleteRecord(p_where);  
        } finally {  
            if (store != null) {  
                try {  
                    store.closeRecordStore();  
                } catch (Exception ex) { }  
            }   
        }  
        System.out.println("saveGame() - out");  
    }
    
    /**
     * A missing store throws, and the exception is printed and ignored.
     */
    private static void deleteRecord (final String p_where) {  
        System.out.println("deleteSavedGame(boolean) - in");  
        try {  
            RecordStore.deleteRecordStore(p_where);   
        } catch (Exception ex) {  
            System.out.println(ex.toString());  
        }   
        System.out.println("deleteSavedGame(boolean) - out");  
    }
    
    /**
     * Same as deleteRecord, with the name fixed to "B".
     */
    public static void deleteBoardSave () {  
        System.out.println ("deleteSavedGame(boolean) - in");  
        try {  
            RecordStore.deleteRecordStore ("B");   
        } catch (Exception ex) {  
            System.out.println (ex.toString());  
        }   
        System.out.println ("deleteSavedGame(boolean) - out");  
    }
    
    /**
     * Reads the fields in the exact order writeState wrote them, so moveCount ends with the value
     * from the last group. A short record stops partway, keeping the fields read so far.
     */
    private static void readState (final DataInputStream din) {  
        System.out.println ("loadGame(data) - in");  
        try {  
        	
        	for (int i = 0; i < 64; i++) {
        		
            PairsApp.gameScreen.board.cardValues[i] = din.readInt();    
            PairsApp.gameScreen.board.cardFlags[i] = din.readInt(); 
            PairsApp.gameScreen.moveCount = din.readInt();
        	}
        	
        	PairsApp.gameScreen.time = din.readLong(); 

            GameCanvas.score = din.readInt();    
            PairsApp.gameScreen.level = din.readInt();    

        } catch (Exception e) {  
            System.out.println ("error loadGame: " + e);  
        }  
        System.out.println ("loadGame(data) - out");  
    } 
    
    public final void loadGame (final String p_where) {    

        System.out.println("loadGame() - in");

        try {  

                // Opening with create set to false throws for a missing store, which leaves the
                // game untouched. An empty store makes nextRecordId throw.
                store = RecordStore.openRecordStore(p_where, false);  
                RecordEnumeration re = store.enumerateRecords(null, null, false);  
                int recId = re.nextRecordId();  
                re.destroy();

                byte[] b = store.getRecord(recId);   
                DataInputStream din = new DataInputStream  (new ByteArrayInputStream (b));  
                if (p_where == "B"){
                	readState (din);
                } else if (p_where == "A") {
                	readPrefs (din);
                }
                store.closeRecordStore();   
        } catch (Exception ex) {  
            System.out.println(ex.toString());  

        } finally {  
            if (store != null) {  
                try {  
                    store.closeRecordStore();  
                } catch (Exception ex) { }  
            }   
        }  
        System.out.println("loadGame() - out");  
    }
    
    /**
     * Returns true only when the store exists and holds at least one record, and any failure
     * returns false. The store is closed and the handle cleared either way.
     */
    public static boolean canLoadGame (final String p_where) {  

        System.out.println("canLoadGame() - in");  
        boolean res = false;  

        try {  

                store = RecordStore.openRecordStore(p_where, false);  
                RecordEnumeration re = store.enumerateRecords(null, null, false);  
                res = (re.numRecords() > 0);  
                re.destroy();
                store.closeRecordStore();  
                store = null;  
                System.gc();  
        } catch (Exception ex) {  

        }  
        if (store != null) {  

            try {  
                store.closeRecordStore();  
            } catch (Exception ex) { }  
        }  
        store = null;  
        System.gc();  

        System.out.println("canLoadGame() - out");  
        return res;  
    } 
    
    /** save settings data  */
    private static void writePrefs (final DataOutputStream out)  {    
        // Settings record for "A": vibration, difficulty, volume and language as four ints (16
        // bytes), read back in the same order by readPrefs.
        System.out.println("saveGame(data) - in");      
        try {
        	
        	out.writeInt(GameCanvas.vibration);
        	out.writeInt(GameCanvas.difficulty);
        	out.writeInt(GameCanvas.volume);  
            
            
            out.writeInt(GameCanvas.language);
        } catch (Exception e) {  
            System.out.println("Error saveGame: " + e);  
            
        }  
        System.out.println("saveGame(data) - out");  
    }  
    
    /**
     * A short or missing field stops reading, keeping the settings read before it.
     */
    private static void readPrefs (final DataInputStream din) {  
        System.out.println ("loadGame(data) - in");  
        try {  
        	
        	GameCanvas.vibration = din.readInt();
        	GameCanvas.difficulty = din.readInt(); 
        	GameCanvas.volume = din.readInt(); 

        	GameCanvas.language = din.readInt();    

        } catch (Exception e) {  
            System.out.println ("error loadGame: " + e);  
        }  
        System.out.println ("loadGame(data) - out");  
    }
}
