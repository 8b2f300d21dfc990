/*
 * Saves and restores game state in a device record store, with one record per kind of data:
 * settings, board, an int list, an int grid and an item list. For each kind, a private pack method
 * writes the fields with DataOutputStream, and an unpack method reads them straight back into
 * GameScreen's static fields; public save and load methods wrap each pair. Record IDs are fixed at
 * 1 to 5, so the records must first be created in that order; each save adds its record only while
 * fewer records exist. openStore must run before any save or load. Store errors are swallowed,
 * leaving the game state unchanged.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class RecordSaver {
	
	/**
	 * Kept from the constructor, but the methods shown read and write GameScreen's static fields
	 * instead.
	 */
	private GameScreen game = null;

	/**
	 * Null until openStore succeeds, and null again after closeStore. Every save and load method
	 * uses it directly.
	 */
	private RecordStore store = null;

	public RecordSaver(GameScreen game) {
		
		this.game = game;
	}
	
	/**
	 * Opens the named store, or creates it because of the true flag. A store that is already open
	 * is reused, and any failure leaves store null.
	 */
	public void openStore() {

		if (store == null) {
			try {
				store = RecordStore.openRecordStore("LoveRecord", true);
			}
			catch (Exception e) {
			}
		}
	}
	
	/**
	 * store becomes null only after a close that returns normally, so a failed close keeps the old
	 * reference.
	 */
	public void closeStore() {

		if (store != null) {
			try {
				store.closeRecordStore();
				store = null;
			}
			catch (RecordStoreNotOpenException rsnoe) { }
			catch (RecordStoreException rse) { }
		}
	}
	
	/**
	 * Opens the store if needed, then returns its record count. If the store could not be opened
	 * or is not open, the result is 0.
	 */
	public int recordCount() {

		openStore();

		if (store != null) {
			try {
				return store.getNumRecords();
			}
			catch (RecordStoreNotOpenException rsnoe) {
				return 0;
			}
		}
		return 0;
	}

	/**
	 * Writes the fields in a fixed order with no array lengths, so reading back needs target
	 * arrays of the same lengths. Nine ints and one boolean take 37 bytes, plus one byte per flag
	 * or toggle and four per counter.
	 */
	private byte[] packSettings(int _score, int _lives, int _startLives, int _timeLeft, int _level, int _moves, int _points, int _combo, int _speed, boolean _soundOn, boolean[] _flags, int[] _counters, boolean[] _toggles) {

		// Stays null if writing fails, so the caller then gets null instead of bytes.
		byte[] data = null;

		ByteArrayOutputStream bOutput = new ByteArrayOutputStream();
		DataOutputStream dOutput = new DataOutputStream(bOutput);

		try {
			dOutput.writeInt(_score);
			dOutput.writeInt(_lives);
			dOutput.writeInt(_startLives);
			dOutput.writeInt(_timeLeft);
			dOutput.writeInt(_level);
			dOutput.writeInt(_moves);
			dOutput.writeInt(_points);
			dOutput.writeInt(_combo);
			dOutput.writeInt(_speed);
			dOutput.writeBoolean(_soundOn);

			int limit = _flags.length;
			for (int i = 0; i < limit; i++)
				dOutput.writeBoolean(_flags[i]);

			limit = _counters.length;
			for (int i = 0; i < limit; i++)
				dOutput.writeInt(_counters[i]);

			limit = _toggles.length;
			for (int i = 0; i < limit; i++)
				dOutput.writeBoolean(_toggles[i]);

			// The bytes are copied out before the streams are closed.
			data = bOutput.toByteArray();

			dOutput.close();
			dOutput = null;

			bOutput.close();
			bOutput = null;

			return data;
		}
		catch (java.io.IOException ioe) {

			ioe.printStackTrace();
		}

		return data;
	}

	/**
	 * Reads in write order. Array counts come from the GameScreen arrays, not from the data. A short
	 * record raises EOFException, which is printed; fields already read keep their new values.
	 */
	private void unpackSettings(byte[] _data) {

		ByteArrayInputStream bInput = new ByteArrayInputStream(_data);
		DataInputStream dInput = new DataInputStream(bInput);
		
		try {
			GameScreen.score = dInput.readInt();
			GameScreen.lives = dInput.readInt();
			GameScreen.startLives = dInput.readInt();
			GameScreen.timeLeft = dInput.readInt();
			GameScreen.level = dInput.readInt();
			GameScreen.moves = dInput.readInt();
			GameScreen.points = dInput.readInt();
			GameScreen.combo = dInput.readInt();
			GameScreen.speed = dInput.readInt();
			GameScreen.soundOn = dInput.readBoolean();

		    int limit = GameScreen.flags.length;
	        for (int i = 0; i < limit; i++)
	        	GameScreen.flags[i] = dInput.readBoolean();
	        
		    limit = GameScreen.counters.length;
	        for (int i = 0; i < limit; i++)
	        	GameScreen.counters[i] = dInput.readInt();
	        
		    limit = GameScreen.toggles.length;
	        for (int i = 0; i < limit; i++)
	        	GameScreen.toggles[i] = dInput.readBoolean();
			
			dInput.close();
			dInput = null;

			bInput.close();
			bInput = null;
		}
		catch (java.io.IOException ioe) {

			ioe.printStackTrace();
		}
	}
	
	/**
	 * Settings live in record 1. The first save adds the record, which takes ID 1 in an empty
	 * store, and later saves overwrite it.
	 */
	public void saveSettings(int _score, int _lives, int _startLives, int _timeLeft, int _level, int _moves, int _points, int _combo, int _speed, boolean _soundOn, boolean[] _flags, int[] _counters, boolean[] _toggles) {

		try {

			if (store.getNumRecords() == 0) {

				byte[] data = packSettings(_score, _lives, _startLives, _timeLeft, _level, _moves, _points, _combo, _speed, _soundOn, _flags, _counters, _toggles);
				store.addRecord(data, 0, data.length);
			}
			else {

				byte[] data = packSettings(_score, _lives, _startLives, _timeLeft, _level, _moves, _points, _combo, _speed, _soundOn, _flags, _counters, _toggles);
				store.setRecord(1, data, 0, data.length);
			}
		}
		catch (RecordStoreException rse) { }
	}

	public void loadSettings() {

		try {
			// With no records there is nothing saved, so GameScreen keeps its current values.
			if (store.getNumRecords() == 0)
				return;
				
			unpackSettings(store.getRecord(1));
		}
		catch (RecordStoreException rse) { }
	}
	
	/**
	 * Writes each cell as one byte, outer index first, with no lengths written; an 8 by 8 board
	 * gives 64 bytes.
	 */
	private byte[] packBoard(boolean[][] _board) {

		byte[] data = null;

		ByteArrayOutputStream bOutput = new ByteArrayOutputStream();
		DataOutputStream dOutput = new DataOutputStream(bOutput);
		
		
		try {
			int x = 0, y = 0;
			int limitX = _board.length, limitY;
			
			while (x < limitX) {
				
				limitY = _board[x].length;
				while (y < limitY) {
					
					dOutput.writeBoolean(_board[x][y]);
					y++;
				}

				// Resetting y restarts the inner loop for the next x.
				y = 0;
				x++;
			}

			data = bOutput.toByteArray();
			
			dOutput.close();
			dOutput = null;

			bOutput.close();
			bOutput = null;

			return data;
		}
		catch (java.io.IOException ioe) {

			ioe.printStackTrace();
		}

		return data;
	}
	
	/**
	 * Reads one byte per cell of GameScreen.board in the same order, so the board must have the
	 * shape it had when saved.
	 */
	private void unpackBoard(byte[] _data) {

		ByteArrayInputStream bInput = new ByteArrayInputStream(_data);
		DataInputStream dInput = new DataInputStream(bInput);
		
		try {
			int x = 0, y = 0;
			int limitX = GameScreen.board.length, limitY;
			
			while (x < limitX) {
				
				limitY = GameScreen.board[x].length;
				while (y < limitY) {
					
	        		GameScreen.board[x][y] = dInput.readBoolean();
	        		y++;
				}

				y = 0;
				x++;
			}
			
			dInput.close();
			dInput = null;

			bInput.close();
			bInput = null;
		}
		catch (java.io.IOException ioe) {

			ioe.printStackTrace();
		}
	}
	
	public void saveBoard(boolean[][] _board) {

		try {
			// With fewer than two records the board is added, and it takes ID 2 only if the
			// settings record already holds ID 1.
			if (store.getNumRecords() < 2) {

				byte[] data = packBoard(_board);
				store.addRecord(data, 0, data.length);
			}
			else {

				byte[] data = packBoard(_board);
				store.setRecord(2, data, 0, data.length);
			}
		}
		catch (RecordStoreException rse) { }
	}

	public void loadBoard() {

		try {
			if (store.getNumRecords() < 2)
				return;
				
			unpackBoard(store.getRecord(2));
		}
		catch (RecordStoreException rse) { }
	}

	/**
	 * Writes four bytes per element and no count; for example, five ints give 20 bytes.
	 */
	private byte[] packInts(int[] _ints) {

		byte[] data = null;

		ByteArrayOutputStream bOutput = new ByteArrayOutputStream();
		DataOutputStream dOutput = new DataOutputStream(bOutput);

		
		try {
			int i = 0;
			int limit = _ints.length;
			while (i < limit) {
				
				dOutput.writeInt(_ints[i]);
				i++;
			}

			data = bOutput.toByteArray();
			
			dOutput.close();
			dOutput = null;

			bOutput.close();
			bOutput = null;

			return data;
		}
		catch (java.io.IOException ioe) {

			ioe.printStackTrace();
		}

		return data;
	}
	
	private void unpackInts(byte[] _data) {

		ByteArrayInputStream bInput = new ByteArrayInputStream(_data);
		DataInputStream dInput = new DataInputStream(bInput);
		
		try {

			int i = 0;
			// The count comes from GameScreen.intValues. A shorter record raises EOFException,
			// which is printed, after the earlier elements have already been overwritten.
			int limit = GameScreen.intValues.length;
			while (i < limit) {
				
        		GameScreen.intValues[i] = dInput.readInt();
				i++;
			}
			
			dInput.close();
			dInput = null;

			bInput.close();
			bInput = null;
		}
		catch (java.io.IOException ioe) {

			ioe.printStackTrace();
		}
	}
	
	public void saveInts(int[] _ints) {

		try {
			// Added while fewer than three records exist, otherwise written over record 3.
			if (store.getNumRecords() < 3) {

				byte[] data = packInts(_ints);
				store.addRecord(data, 0, data.length);
			}
			else {

				byte[] data = packInts(_ints);
				store.setRecord(3, data, 0, data.length);
			}
		}
		catch (RecordStoreException rse) { }
	}

	public void loadInts() {

		try {
			if (store.getNumRecords() < 3)
				return;
				
			unpackInts(store.getRecord(3));
		}
		catch (RecordStoreException rse) { }
	}

	
	/**
	 * Writes row by row, four bytes per value, with no dimensions; a 3 by 4 grid gives 48 bytes.
	 */
	private byte[] packInt2D(int[][] _ints) {

		byte[] data = null;

		ByteArrayOutputStream bOutput = new ByteArrayOutputStream();
		DataOutputStream dOutput = new DataOutputStream(bOutput);

		
		try {

			int i = 0, j = 0;
			int limitX = _ints.length, limitY;

			while (i < limitX) {
				
				limitY = _ints[i].length;
				while (j < limitY) {
					
					dOutput.writeInt(_ints[i][j]);
					j++;
				}

				j = 0;
				i++;
			}

			data = bOutput.toByteArray();
			
			dOutput.close();
			dOutput = null;

			bOutput.close();
			bOutput = null;

			return data;
		}
		catch (java.io.IOException ioe) {

			ioe.printStackTrace();
		}

		return data;
	}
	
	private void unpackInt2D(byte[] _data) {

		ByteArrayInputStream bInput = new ByteArrayInputStream(_data);
		DataInputStream dInput = new DataInputStream(bInput);
		
		try {

			int i = 0, j = 0;
			// The shape comes from GameScreen.grid, not from the data.
			int limitX = GameScreen.grid.length, limitY;
			
			while (i < limitX) {
				
				limitY = GameScreen.grid[i].length;
				while (j < limitY) {
					
					GameScreen.grid[i][j] = dInput.readInt();
					j++;
				}

				j = 0;
				i++;
			}
			
			dInput.close();
			dInput = null;

			bInput.close();
			bInput = null;
		}
		catch (java.io.IOException ioe) {

			ioe.printStackTrace();
		}
	}
	
	public void saveInt2D(int[][] _ints) {

		try {
			// Added as the fourth record, and later written over at ID 4.
			if (store.getNumRecords() < 4) {

				byte[] data = packInt2D(_ints);
				store.addRecord(data, 0, data.length);
			}
			else {

				byte[] data = packInt2D(_ints);
				store.setRecord(4, data, 0, data.length);
			}
		}
		catch (RecordStoreException rse) { }
	}

	public void loadInt2D() {

		try {
			if (store.getNumRecords() < 4)
				return;
				
			unpackInt2D(store.getRecord(4));
		}
		catch (RecordStoreException rse) { }
	}

	/**
	 * Unlike the other records, this one starts with its element count. Each element is then
	 * written as a two-byte kind and two four-byte ints, so three items take 4 + 3 × 10 = 34
	 * bytes. Every element must be an Item, or the cast throws ClassCastException.
	 */
	private byte[] packSprites(Vector _sprites) {

		byte[] data = null;

		ByteArrayOutputStream bOutput = new ByteArrayOutputStream();
		DataOutputStream dOutput = new DataOutputStream(bOutput);

		
		try {

			int i = 0;
			int limit = _sprites.size();
			dOutput.writeInt(limit);
			
			Item item = null;
			while (i < limit) {
				
				item = (Item)_sprites.elementAt(i);
				
				dOutput.writeShort(item.kind);
				dOutput.writeInt(item.value);
				dOutput.writeInt(item.extra);

				item = null;
				i++;
			}

			data = bOutput.toByteArray();
			
			dOutput.close();
			dOutput = null;

			bOutput.close();
			bOutput = null;

			return data;
		}
		catch (java.io.IOException ioe) {

			ioe.printStackTrace();
		}

		return data;
	}
	
	private void unpackSprites(byte[] _data) {

		ByteArrayInputStream bInput = new ByteArrayInputStream(_data);
		DataInputStream dInput = new DataInputStream(bInput);
		
		try {

			int i = 0;
			// The count written by packSprites decides how many Items are read.
			int limit = dInput.readInt();

			Item item = null;
			while (i < limit) {
				
				// Java evaluates arguments left to right, so kind, value and extra are read in the
				// order they were written.
				item = new Item(dInput.readShort(), dInput.readInt(), dInput.readInt());

				// Appends to GameScreen.items without clearing it, so entries already in the
				// vector stay in front of the loaded ones.
				GameScreen.items.addElement(item);

				item = null;
				i++;
			}
			
			dInput.close();
			dInput = null;

			bInput.close();
			bInput = null;
		}
		catch (java.io.IOException ioe) {

			ioe.printStackTrace();
		}
	}
	
	public void saveSprites(Vector _sprites) {

		try {
			// Added as the fifth record, and later written over at ID 5.
			if (store.getNumRecords() < 5) {

				byte[] data = packSprites(_sprites);
				store.addRecord(data, 0, data.length);
			}
			else {

				byte[] data = packSprites(_sprites);
				store.setRecord(5, data, 0, data.length);
			}
		}
		catch (RecordStoreException rse) { }
	}

	public void loadSprites() {

		try {
			if (store.getNumRecords() < 5)
				return;
				
			unpackSprites(store.getRecord(5));
		}
		catch (RecordStoreException rse) { }
	}
}
