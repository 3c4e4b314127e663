/*
 * Feeds the converters literal server replies and checks the objects they build: escaped text is
 * undone, the shared error reply gives null, and an empty list gives an empty array. It also
 * checks the StringUtil and DateUtil helpers and the comment row adapter, which shows a profile
 * picture only when a Facebook user is signed in and the comment has a Facebook id.
 */
package com.valrorix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.widget.ProfilePictureView;
import com.valrorix.adapters.CommentListAdapter;
import com.valrorix.converts.CommConv;
import com.valrorix.converts.EventConv;
import com.valrorix.converts.GuestConv;
import com.valrorix.converts.PhotoConv;
import com.valrorix.converts.TagConv;
import com.valrorix.dataObj.CommObj;
import com.valrorix.dataObj.EventObj;
import com.valrorix.dataObj.PhotoObj;
import com.valrorix.dataObj.TagObj;
import com.valrorix.dataObj.UserObj;
import com.valrorix.utilities.DateUtil;
import com.valrorix.utilities.StringUtil;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 16 and 17: the parsers, what they rest on, and the comment rows. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

	/**
	 * The error reply that every converter is checked against.
	 */
	private static final String ERROR = "{\"errorCode\":\"1\"}";

	@Test
	public void eventConvMergesRowsOfOneEventAndRejectsErrors() {
		// Two rows share event id 3; they are merged into one event that keeps the first row's
		// name, while event 4 stays separate.
		EventObj[] events = EventConv.fromServer("{\"Events\":["
				+ "{\"event_id\":3,\"event_name\":\"Tom &amp; Jerry&#39;s\",\"event_status\":1,"
				+ "\"time_start\":\"2026-12-16T09:30:00\",\"organizer_name\":\"&lt;Dana&gt;\",\"connect_type\":3},"
				+ "{\"event_id\":3,\"event_name\":\"again\",\"event_status\":1},"
				+ "{\"event_id\":4,\"event_name\":\"Second\",\"event_status\":2}]}");
		assertEquals(2, events.length);
		assertEquals("Tom & Jerry's", events[0].name);
		assertEquals("<Dana>", events[0].organizer.name);
		assertEquals(3, events[0].connectType);
		// The start time text is read as hour 9.
		assertEquals(9, events[0].startTime.get(Calendar.HOUR_OF_DAY));
		assertEquals(4, events[1].id);
		assertEquals(2, events[1].status);

		assertNull(EventConv.fromServer(ERROR));
		// An empty reply gives null, while an empty Events list gives an empty array.
		assertNull(EventConv.fromServer(""));
		assertEquals(0, EventConv.fromServer("{\"Events\":[]}").length);
	}

	@Test
	public void connEventAndLastJoinedEvent() {
		assertEquals(2, EventConv.connEvent("{\"connect_type\":2}"));
		// A null reply gives connection type 0.
		assertEquals(0, EventConv.connEvent(null));
		EventObj last = EventConv.lastJoinedEvent("{\"event_id\":9,\"event_name\":\"Nine\"}");
		assertEquals(9, last.id);
		assertEquals("Nine", last.name);
		// A single-event reply gives one event, and the error reply gives null.
		assertNull(EventConv.lastJoinedEvent(ERROR));
	}

	@Test
	public void listConvertersReadTheirRowsAndRejectOtherReplies() {
		CommObj[] comments = CommConv.fromServer("{\"Comments\":["
				+ "{\"id\":1,\"fb_id\":\"null\",\"alternate_name\":\"A &amp; B\",\"comment\":\"hi\"},"
				+ "{\"id\":2,\"fb_id\":\"100001\",\"alternate_name\":\"Dana\",\"comment\":\"&quot;yo&quot;\"}]}");
		// The text "null" for fb_id becomes a real null, while a real id is kept.
		assertNull(comments[0].fb_id);
		assertEquals("A & B", comments[0].user_name);
		assertEquals("100001", comments[1].fb_id);
		assertEquals("\"yo\"", comments[1].comment);
		assertNull(CommConv.fromServer(ERROR));

		// User ids stay strings, while connect_type is read as a number.
		UserObj[] guests = GuestConv.fromServer("{\"Guest\":[{\"user_id\":\"5\",\"fb_id\":\"\","
				+ "\"alternate_name\":\"Omer\",\"connect_type\":2}]}");
		assertEquals("5", guests[0].userId);
		assertEquals(2, guests[0].connect_type);
		assertNull(GuestConv.fromServer(ERROR));

		PhotoObj[] photos = PhotoConv.fromServer("{\"EventPhoto\":[{\"id\":1,\"user_id\":\"5\","
				+ "\"photo_name\":\"a&amp;b\",\"file_name\":\"a.png\",\"photo_status\":1,\"width\":40,\"height\":30}]}");
		assertEquals("a&b", photos[0].photo_name);
		assertEquals("a.png", photos[0].file_name);
		assertEquals(30, photos[0].height);
		assertNull(PhotoConv.fromServer(ERROR));

		String tags = "{\"Tags\":[{\"tag_id\":7,\"tag_name\":\"sea &gt; sky\",\"tag_details\":\"d\",\"connect_type\":1}]}";
		TagObj[] tagObjs = TagConv.fromServer(tags);
		assertEquals(7, tagObjs[0].id);
		assertEquals("sea > sky", tagObjs[0].tag);
		// The tag text is unescaped both in the objects and in the plain list of names.
		assertArrayEquals(new String[] { "sea > sky" }, TagConv.fromServerList(tags));
		assertNull(TagConv.fromServer(ERROR));
		assertNull(TagConv.fromServerList(ERROR));
	}

	@Test
	public void replaceFromServerUndoesEscapingOnce() {
		// Unescaping is done once, so a doubly escaped entity keeps one level.
		assertEquals("&lt;", StringUtil.replaceFromServer("&amp;lt;"));
		// The word "null" stays text here; turning it into null, as seen for fb_id, is not done by
		// this helper.
		assertEquals("null", StringUtil.replaceFromServer("null"));
	}

	@Test
	public void emailValidation() {
		assertTrue(StringUtil.isEmailValid("dana.levi@example.com"));
		assertFalse(StringUtil.isEmailValid("dana@"));
		assertFalse(StringUtil.isEmailValid(""));
	}

	@Test
	public void w3cdtfDatesWithZonesSecondsAndFractions() {
		Calendar utc = DateUtil.parseW3CDTFDate("2026-12-16T09:30:00Z");
		// A +02:00 offset at 11:30 names the same instant as 09:30 at Z.
		assertEquals(DateUtil.parseW3CDTFDate("2026-12-16T11:30:00+02:00").getTimeInMillis(), utc.getTimeInMillis());
		// Missing seconds count as zero.
		assertEquals(utc.getTimeInMillis(), DateUtil.parseW3CDTFDate("2026-12-16T09:30Z").getTimeInMillis());
		// A fraction of .25 adds 250 ms.
		assertEquals(utc.getTimeInMillis() + 250, DateUtil.parseW3CDTFDate("2026-12-16T09:30:00.25Z").getTimeInMillis());
		// The month is kept 0-based, so the text's month 12 reads back as Calendar.DECEMBER.
		assertEquals(Calendar.DECEMBER, utc.get(Calendar.MONTH));
		// Text in another date form gives null.
		assertNull(DateUtil.parseW3CDTFDate("16/12/2026"));
	}

	@Test
	public void commentRowsShowTheProfileOnlyForAFacebookUser() {
		// A bare Activity is enough as the adapter's context, since it only inflates rows.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CommObj[] comments = CommConv.fromServer("{\"Comments\":["
				+ "{\"id\":1,\"fb_id\":\"null\",\"alternate_name\":\"Guest\",\"comment\":\"hi\"},"
				+ "{\"id\":2,\"fb_id\":\"100001\",\"alternate_name\":\"Dana\",\"comment\":\"yo\"}]}");
		CommentListAdapter adapter = new CommentListAdapter(activity, R.layout.comment_row, comments);
		FrameLayout parent = new FrameLayout(activity);

		// With no Facebook user signed in, no row gets a profile picture, not even for a comment
		// with a Facebook id.
		LoginManager.getInstance().FBUserObj = null;
		View row = adapter.getView(1, null, parent);
		assertEquals("Dana", ((TextView) row.findViewById(R.id.txt_com_name)).getText().toString());
		assertEquals("yo", ((TextView) row.findViewById(R.id.txt_com_text)).getText().toString());
		assertNull(((ProfilePictureView) row.findViewById(R.id.img_com_row_profile)).getProfileId());

		// With a Facebook user signed in, only a comment that has a Facebook id shows a picture.
		LoginManager.getInstance().FBUserObj = new UserObj();
		assertNull(((ProfilePictureView) adapter.getView(0, null, parent).findViewById(R.id.img_com_row_profile)).getProfileId());
		row = adapter.getView(1, null, parent);
		assertEquals("100001", ((ProfilePictureView) row.findViewById(R.id.img_com_row_profile)).getProfileId());
		// The row recycled for a comment with no Facebook id drops the previous picture.
		assertNull(((ProfilePictureView) adapter.getView(0, row, parent).findViewById(R.id.img_com_row_profile)).getProfileId());
		// Reset so the signed-in Facebook user does not carry over into other tests.
		LoginManager.getInstance().FBUserObj = null;
	}
}
