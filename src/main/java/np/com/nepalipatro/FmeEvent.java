/*
 * Maps a user's calendar event and its reminders to and from Firebase Realtime Database under
 * udata/<uid>/events/<uuid>, and syncs them with the local MyEventsDBHelper store. setValue and
 * DataSnapshot.getValue convert objects through the bean shape: a no-argument constructor plus
 * getters and setters. Static helpers write, patch and delete single events. migrateDatabaseToFb
 * pushes all local events at once, while migrateFbToDatabase listens for remote child changes and
 * applies each one through syncFbToDatabase. All static methods except syncFbToDatabase return
 * early when no user is signed in.
 */
package np.com.nepalipatro;

import android.content.Context;
import android.database.Cursor;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import np.com.nepalipatro.models.MyEventsDBHelper;

public class FmeEvent {
	private String ad;
	private String bs;
	private int enable;
	private String event;
	private int rep;
	private String time;
	/**
	 * Left null by the no-argument constructor until a setter or Firebase fills it.
	 */
	private List<Reminder> reminders;

	public String getAd() {
		return ad;
	}

	public void setAd(String ad) {
		this.ad = ad;
	}

	public String getBs() {
		return bs;
	}

	public void setBs(String bs) {
		this.bs = bs;
	}

	public int getEnable() {
		return enable;
	}

	public void setEnable(int enable) {
		this.enable = enable;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public int getRep() {
		return rep;
	}

	public void setRep(int rep) {
		this.rep = rep;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public List<Reminder> getReminders() {
		return reminders;
	}

	public void setReminders(List<Reminder> reminders) {
		this.reminders = reminders;
	}

	/**
	 * Needed by DataSnapshot.getValue(FmeEvent.class), which creates the object and then fills it
	 * through the setters.
	 */
	public FmeEvent() {
	}

	public FmeEvent(String ad, String bs, int enable, String event, int rep, String time, List<Reminder> reminders) {
		this.ad = ad;
		this.bs = bs;
		this.enable = enable;
		this.event = event;
		this.rep = rep;
		this.reminders = reminders;
		this.time = time;
	}

	/**
	 * Overwrites the whole event node for the given UUID, reminders included.
	 */
	public static void addToFB(String UUID, FmeEvent event) {
		FirebaseAuth mAuth = FirebaseAuth.getInstance();
		if (mAuth.getCurrentUser() == null)
			return;
		DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference("udata");
		mDatabase = FirebaseDatabase.getInstance().getReference("udata");
		mDatabase.child(mAuth.getCurrentUser().getUid()).child("events").child(UUID).setValue(event);
	}

	/**
	 * Writes only the ad and bs children, as two separate writes, leaving the rest of the event
	 * node untouched.
	 */
	public static void updateFB(String uuid, String bs, String ad) {
		FirebaseAuth mAuth = FirebaseAuth.getInstance();
		if (mAuth.getCurrentUser() == null)
			return;
		DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference("udata");
		mDatabase.child(mAuth.getCurrentUser().getUid()).child("events").child(uuid).child("ad").setValue(ad);
		mDatabase.child(mAuth.getCurrentUser().getUid()).child("events").child(uuid).child("bs").setValue(bs);
	}

	public static void deleteFromFB(String UUID) {
		FirebaseAuth mAuth = FirebaseAuth.getInstance();
		if (mAuth.getCurrentUser() == null)
			return;

		DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference("udata");
		mDatabase.child(mAuth.getCurrentUser().getUid()).child("events").child(UUID).removeValue();
	}


	/**
	 * Attaches a listener to the user's events node. Firebase reports each existing child through
	 * onChildAdded and then reports later adds, edits and removals, so the local rows follow the
	 * remote copy.
	 */
	public static void migrateFbToDatabase(Context context) {
		FirebaseAuth mAuth = FirebaseAuth.getInstance();
		if (mAuth.getCurrentUser() == null) return;
		FirebaseDatabase.getInstance().getReference("udata").child(mAuth.getCurrentUser().getUid()).child("events").addChildEventListener(new ChildEventListener() {
			@Override
			public void onChildAdded(DataSnapshot dataSnapshot, String s) {
				syncFbToDatabase(dataSnapshot, context);
			}

			@Override
			public void onChildChanged(DataSnapshot dataSnapshot, String s) {
				syncFbToDatabase(dataSnapshot, context);
			}

			@Override
			public void onChildRemoved(DataSnapshot dataSnapshot) {
				// A missing local row gives -1, and then nothing is deleted.
				MyEventsDBHelper db = new MyEventsDBHelper(context);
				long lid = db.getEventIdByUuid(dataSnapshot.getKey());
				if (lid>-1)
					db.deleteEvent(lid);
				db.close();
			}

			@Override
			public void onChildMoved(DataSnapshot dataSnapshot, String s) {

			}

			@Override
			public void onCancelled(DatabaseError databaseError) {

			}
		});

	}
	/**
	 * Builds a map from each local event's uuid to an FmeEvent with its reminders, then replaces
	 * the user's whole remote events node in one write, so remote events absent locally are
	 * dropped. When there are no local events, nothing is written.
	 */
	public static void migrateDatabaseToFb(Context context) {
		FirebaseAuth mAuth = FirebaseAuth.getInstance();
		if (mAuth.getCurrentUser() == null) return;

		DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference("udata");
		MyEventsDBHelper db = new MyEventsDBHelper(context);
		Cursor c = db.getAllEvents();
		final int ln = c.getCount();
		if (ln > 0) {
			Map<String, FmeEvent> events = new HashMap<>();
			int i;
			for (i = 0; i < ln; i++) {
				c.moveToPosition(i);

				// Reminders are looked up by the event's integer id column, with one query per
				// event.
				Cursor cr = db.getReminder(c.getInt(c.getColumnIndex("id")));
				int r = cr.getCount();
				List<Reminder> reminders = new ArrayList<>();

				if (r > 0) {
					int rn;
					for (rn = 0; rn < r; rn++) {
						cr.moveToPosition(rn);

						// The constructor order is days, type, time, note, which differs from the
						// field order.
						Reminder reminder = new Reminder(cr.getInt(cr.getColumnIndex("days")),cr.getInt(cr.getColumnIndex("type")), cr.getInt(cr.getColumnIndex("time")), cr.getString(cr.getColumnIndex("note")));
						reminders.add(reminder);
					}
				}

				FmeEvent event = new FmeEvent(c.getString(c.getColumnIndex("ad")), c.getString(c.getColumnIndex("bs")), c.getInt(c.getColumnIndex("enable")), c.getString(c.getColumnIndex("myevent")), c.getInt(c.getColumnIndex("repeate")), c.getString(c.getColumnIndex("time")), reminders);
				events.put(c.getString(c.getColumnIndex("uuid")), event);

			}
			mDatabase.child(mAuth.getCurrentUser().getUid()).child("events").setValue(events);
		}
	}

	/**
	 * Copies one remote event into the local store. If a row with this uuid exists, it is updated
	 * and its reminders are deleted and re-added from the snapshot; otherwise a new row is
	 * inserted and the reminders are attached to the returned id. Any exception is caught and
	 * discarded.
	 */
	public static void syncFbToDatabase(DataSnapshot ds, Context context) {
		try {
			String uuid = ds.getKey();
			FmeEvent event = ds.getValue(FmeEvent.class);
			List<Reminder> reminders = event.getReminders();

			MyEventsDBHelper db = new MyEventsDBHelper(context);
			long id = db.hadEventByUuid(uuid);
			// Only ids above zero count as existing here, while onChildRemoved treats any id above
			// -1 as found.
			if (id > 0) {
				// updateEvent takes time just before uuid, while addEvent below takes it fourth;
				// keep each call's argument order matched to its helper.
				db.updateEvent(event.getBs(), event.getAd(), event.getEvent(), event.getRep(), event.getEnable(), event
						.time, uuid);
				db.deleteReminder(id);
				for (Reminder reminder : reminders) {
					db.addReminder(id, reminder.getDays(), reminder.getTime(), reminder.getNote(), reminder.getType());
				}
			} else {
				long eid = db.addEvent(event.getBs(), event.getAd(), event.getEvent(), event.getTime(), event.getRep(), event.getEnable(), uuid);
				for (Reminder reminder : reminders) {
					db.addReminder(eid, reminder.getDays(), reminder.getTime(), reminder.getNote(), reminder.getType());
				}
			}
			db.close();
		} catch (Exception e) {

		}
	}

	/**
	 * Bean for one reminder, with a no-argument constructor so Firebase can rebuild it from a list
	 * entry.
	 */
	public static class Reminder {
		private int days;
		private int time;
		private String note;
		private int type;

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public int getDays() {
			return days;
		}

		public void setDays(int days) {
			this.days = days;
		}

		public Reminder() {
		}

		public Reminder(int days,int type, int time, String note) {
			this.days = days;
			this.type = type;
			this.time = time;
			this.note = note;
		}

		public int getTime() {
			return time;
		}

		public void setTime(int time) {
			this.time = time;
		}

		public String getNote() {
			return note;
		}

		public void setNote(String note) {
			this.note = note;
		}
	}
}
