/*
 * Keeps ints, UTF strings and booleans in the records of one named MIDP record store, each written
 * with data streams. The store field must be assigned, for example from open(), before any other
 * method runs, since they all use it directly. Each write builds a new byte buffer with record(),
 * then save() either appends it or replaces an existing record. readInt and writeInt with an index
 * treat a record as an array of 4-byte ints. Errors are printed, and reads then return 0, "" or
 * false.
 */
package Dock;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class RmsStore
{
    private String name; // record store name
    RecordStore store; // the open record store
    private ByteArrayOutputStream bytes; // the record being written

    public RmsStore(String name)
    {
        this.name = name;
    }

    final RecordStore open()
    {
        try
        {
            // Passing true creates the store if it does not exist yet.
            return RecordStore.openRecordStore(name, true);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    // the store holds records
    final boolean exists()
    {
        try
        {
            return store.getNumRecords() > 0;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }

    private DataOutputStream record()
    {
        // save reads this field, so each write must call record() before save().
        bytes = new ByteArrayOutputStream();
        return new DataOutputStream(bytes);
    }

    // adds the record written, or sets record id (records are numbered from 1)
    private void save(int id) throws Exception
    {
        byte[] data = bytes.toByteArray();
        if(id > 0)
            store.setRecord(id, data, 0, data.length);
        else
            store.addRecord(data, 0, data.length);
    }

    private DataInputStream read(int id) throws Exception
    {
        return new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
    }

    final void writeInt(int value)
    {
        // Id 0 makes save append a new record rather than replace one.
        writeInt(value, 0);
    }

    final void writeInt(int value, int id)
    {
        try
        {
            record().writeInt(value);
            save(id);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    // sets the index-th int of record id, lengthening the record where it is shorter
    final void writeInt(int value, int id, int index)
    {
        try
        {
            // The record must already exist; otherwise the exception is printed and nothing is
            // saved.
            byte[] old = store.getRecord(id);
            DataOutputStream out = record();
            // Copies the first index*4 bytes and pads with zeros past the old end. For example,
            // index 2 on a 4-byte record keeps bytes 0..3, zeroes 4..7 and puts the value at
            // 8..11.
            for(int i = 0; i < index << 2; i++)
                out.write(i < old.length ? old[i] : 0);
            out.writeInt(value);
            // Keeps whatever follows the slot. For example, index 1 in a 16-byte record rewrites
            // bytes 4..7 and copies 8..15 unchanged.
            if(old.length > (index + 1) << 2)
                out.write(old, (index + 1) << 2, old.length - ((index + 1) << 2));
            save(id);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    final void writeString(String value)
    {
        writeString(value, 0);
    }

    final void writeString(String value, int id)
    {
        try
        {
            record().writeUTF(value);
            save(id);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    final void writeBoolean(boolean value)
    {
        writeBoolean(value, 0);
    }

    final void writeBoolean(boolean value, int id)
    {
        try
        {
            record().writeBoolean(value);
            save(id);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    final int readInt(int id)
    {
        return readInt(id, 0);
    }

    // the index-th int of record id
    final int readInt(int id, int index)
    {
        try
        {
            DataInputStream in = read(id);
            // An index past the record's end makes readInt fail, and the catch returns 0.
            in.skipBytes(index << 2);
            return in.readInt();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return 0;
        }
    }

    final String readString(int id)
    {
        try
        {
            return read(id).readUTF();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return "";
        }
    }

    final boolean readBoolean(int id)
    {
        try
        {
            return read(id).readBoolean();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }
}
