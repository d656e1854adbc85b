/*
 * Drives the booking flow screen by screen under Robolectric. A date picked on the home screen
 * starts the staff screen, a staff row starts the service screen, chosen services start the hour
 * grid, and an hour starts the summary that sends the request. Each step picks up the Intent the
 * previous screen started, so the assertions also pin which extras pass between screens. The
 * backend is also called directly through post to find a free hour of staff member 1 on DAY and to
 * make or cancel reservations outside the UI. What the screens show is then checked against that
 * state.
 */
package tr.brirovex.gaziantep.zbkuafor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;

import tr.brirovex.gaziantep.zbkuafor.app.Main;
import tr.brirovex.gaziantep.zbkuafor.app.profile.ParentProfil;
import tr.brirovex.gaziantep.zbkuafor.app.reservation.RandevuAl;
import tr.brirovex.gaziantep.zbkuafor.app.reservation.RandevuAlBolum;
import tr.brirovex.gaziantep.zbkuafor.app.reservation.RandevuAlSaat;
import tr.brirovex.gaziantep.zbkuafor.app.reservation.RandevuHizmet;
import tr.brirovex.gaziantep.zbkuafor.app.reservation.Randevularim;

/** Booking an appointment from the home screen, and my appointments with their cancel. */
public class BookingTest extends AppTest {

	/** A day ahead, different for each run, so that the backend's earlier bookings leave its hours free. */
	static final LocalDate DAY = LocalDate.now().plusDays(1 + new java.util.Random().nextInt(3000));

	/** The first free hour of staff member 1 on DAY, as the backend tells. */
	static String freeHour() throws Exception {
		// The first element of the reply holds entries separated by "[##]", and each entry's
		// fields are separated by "[#]"; entries are scanned in reply order and the first match
		// wins.
		for (String h : post("get_reservation_hours.php", DAY.toString(), "1")[0].split("\\[##\\]")) {
			// An entry ending in "[#]0" counts as free; the cancel test below checks for the same
			// form to see that an hour was freed again.
			if (h.endsWith("[#]0")) {
				// The hour is the second field, so an entry such as "x[#]10:00[#]0" yields
				// "10:00".
				return h.split("\\[#\\]")[1];
			}
		}
		// Failing here stops the calling test before it tries to book without an hour.
		throw new AssertionError("no free hour");
	}

	/**
	 * Clicks the home screen's booking area, sets the date dialog's picker to the day and confirms
	 * it. DatePicker months count from zero, so month 3 is passed as 2. Returns the launched staff
	 * screen, or null when the home screen started nothing; aPastDateIsRefused relies on that
	 * null.
	 */
	static RandevuAlBolum pickDate(Main main, LocalDate day) {
		main.findViewById(R.id.lay_randevu).performClick();
		Dialog dateDialog = dialog();
		((DatePicker) dateDialog.findViewById(R.id.datePicker1)).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		dateDialog.findViewById(R.id.tv_send).performClick();
		// getNextStartedActivity takes the recorded Intent off Robolectric's queue, so a second
		// call sees only a later start, or null.
		Intent started = shadowOf(main).getNextStartedActivity();
		return started == null ? null : launch(RandevuAlBolum.class, started);
	}

	/**
	 * Launches the service screen directly with the extras the staff screen would pass, for the
	 * given staff id and DAY. Before returning, it waits until the tab bar has at least one child.
	 */
	static RandevuHizmet services(String staff) {
		Intent i = new Intent();
		i.putExtra("baslik", "HİZMET SEÇİMİ");
		i.putExtra("date", DAY.toString());
		i.putExtra("personel", staff);
		i.putExtra("personel_name", "Ayşe Yılmaz");
		RandevuHizmet screen = launch(RandevuHizmet.class, i);
		waitFor(() -> screen.findViewById(R.id.lay_tab) != null && ((LinearLayout) screen.findViewById(R.id.lay_tab)).getChildCount() > 0);
		return screen;
	}

	/**
	 * Each call asks the adapter for a new view with nothing to reuse, so two calls for one
	 * position give two different objects.
	 */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Reads, through the Robolectric drawable shadow, the resource id the row's selection image
	 * was created from, so tests can compare it with R.drawable ids.
	 */
	static int icon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.img_select)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Takes the hour screen that the service screen started and waits until its grid has an
	 * adapter.
	 */
	static RandevuAlSaat hours(RandevuHizmet from) {
		RandevuAlSaat screen = next(from, RandevuAlSaat.class);
		waitFor(() -> screen.findViewById(R.id.list) != null && ((GridView) screen.findViewById(R.id.list)).getAdapter() != null);
		return screen;
	}

	/**
	 * Builds every cell from the grid adapter and returns the first whose hour text equals time
	 * exactly; if none matches, the test fails.
	 */
	static View hour(RandevuAlSaat screen, String time) {
		GridView grid = (GridView) screen.findViewById(R.id.list);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			if (((TextView) cell.findViewById(R.id.tv_saat)).getText().toString().equals(time)) {
				return cell;
			}
		}
		throw new AssertionError("no hour " + time);
	}

	/** A reservation made at the backend for the user; its hour. */
	static String reserve(USER user) throws Exception {
		String time = freeHour();
		assertEquals("OK", post("send_reservation_request.php", user.id, DAY.toString(), "1", "Ayşe Yılmaz", "1", "Kesim", time, "", "A")[0]);
		return time;
	}

	@Test
	public void userBooksAnHourWithTwoServices() throws Exception {
		Main main = home();
		RandevuAlBolum staff = pickDate(main, DAY);
		assertEquals(DAY.toString(), staff.getIntent().getStringExtra("date"));
		ListView staffList = (ListView) staff.findViewById(R.id.list);
		// The staff list is filled asynchronously; row reads before the adapter is set would
		// throw.
		waitFor(() -> staffList.getAdapter() != null);
		assertEquals("Merkez Şube", ((TextView) staff.findViewById(R.id.tv_radio1)).getText().toString());
		assertTrue(staff.findViewById(R.id.radio1).isSelected());
		// Row 0 is the first staff member, whose id "1" matches the one freeHour queries.
		assertEquals("Ayşe Yılmaz", ((TextView) row(staffList, 0).findViewById(R.id.title)).getText().toString());
		row(staffList, 0).performClick();

		RandevuHizmet services = next(staff, RandevuHizmet.class);
		// Exactly three category tabs are expected before the service rows are tapped.
		waitFor(() -> services.findViewById(R.id.lay_tab) != null && ((LinearLayout) services.findViewById(R.id.lay_tab)).getChildCount() == 3);
		ListView serviceList = (ListView) services.findViewById(R.id.list);
		row(serviceList, 0).performClick();
		row(serviceList, 1).performClick();
		services.findViewById(R.id.tv_send).performClick();

		RandevuAlSaat hours = hours(services);
		// Picked services travel as comma-joined ids in tap order, so tapping rows 0 then 1 gives
		// "1,2".
		assertEquals("1,2", hours.getIntent().getStringExtra("select_services"));
		// The free hour is asked for only now, so it matches what the backend reports at the
		// moment the grid was loaded.
		String time = freeHour();
		// The click goes to the cell's ana_kisim view; the later check on a taken hour reads the
		// enabled state of that same view.
		hour(hours, time).findViewById(R.id.ana_kisim).performClick();

		RandevuAl summary = next(hours, RandevuAl.class);
		String shown = texts(summary.getWindow().getDecorView());
		assertTrue(shown, shown.contains("Kuaför : Ayşe Yılmaz"));
		assertTrue(shown.contains("İşlemler : Kesim,Fön"));
		// The summary shows the date as dd-MM-yyyy, while the extras carry LocalDate's ISO text.
		assertTrue(shown.contains("Tarih : " + DAY.format(DateTimeFormatter.ofPattern("dd-MM-yyyy"))));
		assertTrue(shown.contains("Saat : " + time));
		((TextView) summary.findViewById(R.id.et_message)).setText("Kısa kesim lütfen");
		summary.findViewById(R.id.tv_send).performClick();
		// The request is sent asynchronously, so the test waits for the success dialog before
		// reading it.
		waitFor(() -> texts(dialog()).contains("İŞLEM BAŞARILI"));
		assertTrue(texts(dialog()).contains("Randevu talebiniz alındı"));
		clickText(dialog().getWindow().getDecorView(), "TAMAM");
		// Confirming the dialog finishes the summary and starts Main.
		assertTrue(summary.isFinishing());
		assertEquals(Main.class.getName(), shadowOf(summary).getNextStartedActivity().getComponent().getClassName());

		// the hour is taken now: shown "Dolu" and not clickable
		RandevuHizmet again = services("1");
		row((ListView) again.findViewById(R.id.list), 0).performClick();
		again.findViewById(R.id.tv_send).performClick();
		View taken = hour(hours(again), time);
		assertEquals("Dolu", ((TextView) taken.findViewById(R.id.tv_bitti)).getText().toString());
		assertFalse(taken.findViewById(R.id.ana_kisim).isEnabled());
	}

	@Test
	public void passedHoursAreClosedAndATakenHourCannotBeBooked() throws Exception {
		USER user = signedInUser();
		homeOfStoredUser();
		// Yesterday is passed straight to the hour screen, bypassing the date picker that would
		// refuse it.
		Intent past = new Intent();
		past.putExtra("date", LocalDate.now().minusDays(1).toString());
		past.putExtra("personel", "1");
		past.putExtra("select_services", "1");
		RandevuAlSaat yesterday = launch(RandevuAlSaat.class, past);
		waitFor(() -> yesterday.findViewById(R.id.list) != null && ((GridView) yesterday.findViewById(R.id.list)).getAdapter() != null);
		// Every hour of a past day, here 09:00, is expected to read "Bitti" and have its clickable
		// part disabled.
		View passed = hour(yesterday, "09:00");
		assertEquals("Bitti", ((TextView) passed.findViewById(R.id.tv_bitti)).getText().toString());
		assertFalse(passed.findViewById(R.id.ana_kisim).isEnabled());

		// The hour is taken at the backend first, and the summary is then launched for that same
		// hour, so its send must be refused.
		String time = reserve(user);
		Intent i = new Intent();
		i.putExtra("date", DAY.toString());
		i.putExtra("personel", "1");
		i.putExtra("personel_name", "Ayşe Yılmaz");
		i.putExtra("select_names", "Fön");
		i.putExtra("select_services", "2");
		i.putExtra("time", time);
		RandevuAl late = launch(RandevuAl.class, i);
		late.findViewById(R.id.tv_send).performClick();
		waitFor(() -> texts(dialog()).contains("Hata Oluştu"));
		assertTrue(texts(dialog()).contains("Bu saat doludur"));
		// Unlike the successful send, a refusal leaves the summary open.
		assertFalse(late.isFinishing());
	}

	@Test
	public void aPastDateIsRefused() throws Exception {
		Main main = home();
		// Yesterday starts no screen while today does, so the earliest accepted day is the current
		// one.
		assertNull(pickDate(main, LocalDate.now().minusDays(1)));
		assertEquals(LocalDate.now().toString(), pickDate(main, LocalDate.now()).getIntent().getStringExtra("date"));
	}

	@Test
	public void servicesToggleOnAndOffBeforeSending() throws Exception {
		RandevuHizmet screen = services("1");
		ListView list = (ListView) screen.findViewById(R.id.list);
		View first = row(list, 0);
		first.performClick();
		// One click selects and a second click deselects; the icon resource shows the state.
		assertEquals(R.drawable.icon_selected, icon(first));
		first.performClick();
		assertEquals(R.drawable.icon_unselected, icon(first));
		screen.findViewById(R.id.tv_send).performClick();
		// With every service deselected, send starts nothing.
		assertNull(shadowOf(screen).getNextStartedActivity());

		row(list, 2).performClick();
		row(list, 0).performClick();
		screen.findViewById(R.id.tv_send).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		// Ids and names follow tap order, so tapping row 2 then row 0 gives "3,1" and
		// "Topuz,Kesim".
		assertEquals("3,1", next.getStringExtra("select_services"));
		assertEquals("Topuz,Kesim", next.getStringExtra("select_names"));

		// another category's tab shows its own services, with the choice cleared
		((LinearLayout) screen.findViewById(R.id.lay_tab)).getChildAt(1).performClick();
		// The wait ends once the second tab's first service title has replaced the first tab's
		// rows.
		waitFor(() -> ((TextView) row(list, 0).findViewById(R.id.title)).getText().toString().equals("Dip Boya"));
		// Send starting nothing here shows that the picks from the first tab did not carry over.
		screen.findViewById(R.id.tv_send).performClick();
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void myAppointmentsListAndCancelFromTheProfile() throws Exception {
		USER user = signedInUser();
		// The reservation exists before the home screen opens, so the appointments list loads it.
		String time = reserve(user);
		Main main = homeOfStoredUser();
		main.findViewById(R.id.top_left).performClick();
		ParentProfil profile = next(main, ParentProfil.class);
		// The profile hosts its menu in a child activity through LocalActivityManager, so the list
		// is looked up in the current child.
		ListView menu = (ListView) profile.getLocalActivityManager().getCurrentActivity().findViewById(R.id.list);
		// Menu item 4 is the entry that starts Randevularim.
		menu.performItemClick(null, 4, 4);
		Randevularim mine = next(profile, Randevularim.class);
		ListView list = (ListView) mine.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null);
		// Exactly one row is expected: the reservation just made.
		assertEquals(1, list.getAdapter().getCount());
		View reservation = row(list, 0);
		assertEquals("Onay Bekliyor", ((TextView) reservation.findViewById(R.id.status)).getText().toString());
		assertEquals("Kesim", ((TextView) reservation.findViewById(R.id.services)).getText().toString());

		reservation.findViewById(R.id.img_delete).performClick();
		waitFor(() -> list.getAdapter().getCount() == 0);
		// After the delete, the backend lists the hour as free again.
		assertTrue(post("get_reservation_hours.php", DAY.toString(), "1")[0].contains(time + "[#]0"));
	}

	@Test
	public void aCancelTheBackendRefusesShowsItsMessage() throws Exception {
		USER user = signedInUser();
		reserve(user);
		Intent i = new Intent();
		i.putExtra("baslik", "RANDEVULARIM");
		Randevularim mine = launch(Randevularim.class, i);
		ListView list = (ListView) mine.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null);
		// cancelled meanwhile, from another device
		post("send_reservation_cancel_request.php", historyId(user), user.id);
		row(list, 0).findViewById(R.id.img_delete).performClick();
		waitFor(() -> texts(dialog()).contains("HATA OLUŞTU"));
		assertTrue(texts(dialog()).contains("Bu randevu iptal edilemez."));
		// After a refused cancel, the row stays in the list.
		assertEquals(1, list.getAdapter().getCount());
	}

	static String historyId(USER user) throws Exception {
		// The id is the first "[#]" field of the first element of the history reply; with one
		// reservation, that is the one just made.
		return post("get_reservation_history_data_list.php", user.id)[0].split("\\[#\\]")[0];
	}
}
