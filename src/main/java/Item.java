/**
 * Holds a short kind and two ints, which RecordSaver's item record saves and restores.
 */
public class Item {
	
	public short kind;
	public int value, extra;

	public Item(short t, int x, int y) {

		kind = t;
		value = x;
		extra = y;
	}
}
