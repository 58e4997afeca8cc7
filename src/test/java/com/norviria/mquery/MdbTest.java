/*
 * Checks Mdb inside a Robolectric application: each test makes its own Mdb, calls updataTable for
 * a class first, then inserts, queries with SQL where clauses, updates and deletes. The second
 * test relies on a nested class with the same simple name sharing the Note table, so that
 * updataTable on the wider class extends rows stored through the narrower one.
 */
package com.norviria.mquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MdbTest {

	/** A stored value object: _id is the key, _addTime and _updateTime are kept by Mdb. */
	public static class Note {
		/**
		 * No accessors: Mdb reads and writes the private fields itself.
		 */
		private int _id;
		private int uid;
		private String text;
		private boolean read;
		private long _addTime;
		private long _updateTime;
	}

	/** An older Note table, without the fields that a later version added. */
	public static class Old {
		public static class Note {
			private int _id;
			private int uid;
		}
	}

	private static List<String> texts(List<Note> notes) {
		List<String> list = new ArrayList<String>();
		for (Note n : notes) {
			list.add(n.text);
		}
		return list;
	}

	@Test
	public void storesUpdatesPagesNewestFirstAndDeletesByWhere() {
		Mdb db = new Mdb(RuntimeEnvironment.getApplication());
		db.updataTable(Note.class);
		for (int i = 0; i < 12; i++) {
			Note n = new Note();
			n.uid = i < 9 ? 1 : 2;
			n.text = "n" + i;
			db.insert(n);
			// Ids count from 1 in insert order and are written back into the inserted object.
			assertEquals(i + 1, n._id);
			assertTrue(n._addTime > 0);
		}

		// uid=1 holds n0..n8; pages of 4, newest first, are n8-n5, n4-n1, then only n0.
		assertEquals(List.of("n8", "n7", "n6", "n5"), texts(db.findAllbyWherePageDesc(Note.class, "uid=1", 1, 4)));
		assertEquals(List.of("n0"), texts(db.findAllbyWherePageDesc(Note.class, "uid=1", 3, 4)));
		// The same page 2 as the newest-first order (n4..n1), returned oldest first.
		assertEquals(List.of("n1", "n2", "n3", "n4"), texts(db.findAll2byWherePageDesc(Note.class, "uid=1", 2, 4)));

		Note n5 = db.findOnebyWhere(Note.class, "text='n5'");
		n5.text = "it's read";
		n5.read = true;
		db.updata(n5);
		Note again = db.findOnebyWhere(Note.class, "_id=" + n5._id);
		assertEquals("it's read", again.text);
		assertTrue(again.read);
		// Row 1 is n0, which the update of n5 left unread.
		assertFalse(db.findOnebyWhere(Note.class, "_id=1").read);
		assertEquals(12, db.findAll(Note.class).size());

		db.delete(Note.class, "uid=2");
		assertEquals(0, db.findAllbyWhere(Note.class, "uid=2").size());
		assertEquals(9, db.findAllbyWhere(Note.class, "uid=1").size());
	}

	@Test
	public void updataTableAddsColumnsOfNewFields() {
		Mdb db = new Mdb(RuntimeEnvironment.getApplication());
		db.updataTable(Old.Note.class);
		Old.Note old = new Old.Note();
		old.uid = 3;
		db.insert(old);

		db.updataTable(Note.class);
		Note n = new Note();
		n.uid = 3;
		n.text = "new";
		db.insert(n);
		// The row stored before the text column existed reads back null; newest first, so it comes
		// second.
		assertEquals(Arrays.asList("new", null), texts(db.findAllbyWherePageDesc(Note.class, "uid=3", 1, 10)));
	}
}
