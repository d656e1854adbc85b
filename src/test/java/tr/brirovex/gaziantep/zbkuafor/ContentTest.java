/*
 * Checks the content screens started from the home menu. Tapping a menu position starts a screen
 * whose list loads; tapping an item then starts the next screen, whose Intent extras or shown text
 * are compared with fixed backend data. Small helpers wrap the Robolectric steps each test
 * repeats: opening from the menu, waiting for a loaded list, building a row, reading a text view,
 * tapping an item. html reads what a WebView was last given. Some screens are launched directly
 * with hand-built Intents to feed them photo or video strings. VideoGaleri keeps its parsed
 * entries in a static list that tests read after a load.
 */
package tr.brirovex.gaziantep.zbkuafor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.origamilabs.library.views.StaggeredGridView;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;

import tr.brirovex.gaziantep.zbkuafor.app.GaleriAll;
import tr.brirovex.gaziantep.zbkuafor.app.Main;
import tr.brirovex.gaziantep.zbkuafor.app.StartMain;
import tr.brirovex.gaziantep.zbkuafor.app.menus.Hizmetlerimiz;
import tr.brirovex.gaziantep.zbkuafor.app.menus.HizmetlerimizSingle;
import tr.brirovex.gaziantep.zbkuafor.app.menus.Kampanyalar;
import tr.brirovex.gaziantep.zbkuafor.app.menus.Salon;
import tr.brirovex.gaziantep.zbkuafor.app.menus.guzellik.FotoGaleri;
import tr.brirovex.gaziantep.zbkuafor.app.menus.guzellik.Guzellik;
import tr.brirovex.gaziantep.zbkuafor.app.menus.guzellik.Koleksiyon;
import tr.brirovex.gaziantep.zbkuafor.app.menus.guzellik.KoleksiyonSingle;
import tr.brirovex.gaziantep.zbkuafor.app.menus.guzellik.LongTimeLiner;
import tr.brirovex.gaziantep.zbkuafor.app.menus.guzellik.Nedir;
import tr.brirovex.gaziantep.zbkuafor.app.menus.guzellik.VideoGaleri;
import tr.brirovex.gaziantep.zbkuafor.app.menus.ikram.Ikramlar2;
import tr.brirovex.gaziantep.zbkuafor.app.promotion.PromosyonNew;

/** The menu's content screens and the screens they lead to. */
public class ContentTest extends AppTest {

	/**
	 * Base of the image links in the backend data; photo extras are compared as this prefix plus a
	 * file name.
	 */
	static final String IMAGES = "http://www.backend.example/SALON/images/";

	/**
	 * Taps the menu position and returns the screen that the tap started, typed as the expected
	 * class.
	 */
	static <T extends android.app.Activity> T open(Main main, int position, Class<T> screen) {
		HomeTest.tapMenu(main, position);
		return next(main, screen);
	}

	/** The list of a screen, once its load has filled it. */
	static AbsListView loaded(android.app.Activity screen) {
		// Waits until the screen has a list view with an adapter. AbsListView covers both the
		// ListView and the GridView screens.
		waitFor(() -> screen.findViewById(R.id.list) != null && ((AbsListView) screen.findViewById(R.id.list)).getAdapter() != null);
		return (AbsListView) screen.findViewById(R.id.list);
	}

	static View row(AbsListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void tap(AbsListView list, int position) {
		// Passes the freshly built row as the clicked view and the position as both position and
		// id, so an item listener sees the same number whichever it reads.
		list.performItemClick(row(list, position), position, position);
	}

	static String html(WebView web) {
		// getLastLoadDataWithBaseURL is null until the WebView has been given data, so calling
		// this earlier throws NullPointerException.
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void servicesOpenTheirCategoryList() throws Exception {
		Hizmetlerimiz categories = open(home(), 1, Hizmetlerimiz.class);
		AbsListView grid = loaded(categories);
		// Three categories are expected; the second, "Renk", is tapped and must pass id "2".
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("Renk", text(row(grid, 1), R.id.menu_title));
		tap(grid, 1);
		HizmetlerimizSingle services = next(categories, HizmetlerimizSingle.class);
		assertEquals("2", services.getIntent().getStringExtra("id"));
		AbsListView list = loaded(services);
		// The category's services are loaded on the next screen; row 1 is expected to show its
		// name and its price text.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Röfle", text(row(list, 1), R.id.title));
		assertEquals("650 TL", text(row(list, 1), R.id.price));
	}

	@Test
	public void salonPhotosOpenTheGallery() throws Exception {
		Salon salon = open(home(), 2, Salon.class);
		AbsListView list = loaded(salon);
		assertEquals("Bekleme Salonu", text(row(list, 1), R.id.tv_name));
		tap(list, 1);
		GaleriAll gallery = next(salon, GaleriAll.class);
		// A single photo arrives as one full link, and the gallery then counts one page.
		assertEquals(IMAGES + "salon2.jpg", gallery.getIntent().getStringExtra("photo"));
		assertEquals("1 / 1", text(gallery.getWindow().getDecorView(), R.id.tv_page));
	}

	@Test
	public void campaignsOpenTheirPicture() throws Exception {
		Kampanyalar campaigns = open(home(), 3, Kampanyalar.class);
		AbsListView list = loaded(campaigns);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Gelin Paketi", text(row(list, 1), R.id.tv_name));
		// Campaign rows show their validity range as one text.
		assertEquals("01.01.2027 - 31.03.2027", text(row(list, 1), R.id.tv_date));
		tap(list, 1);
		assertEquals(IMAGES + "camp2.jpg", next(campaigns, GaleriAll.class).getIntent().getStringExtra("photo"));
	}

	@Test
	public void beautyLeadsToEachOfItsPages() throws Exception {
		Guzellik beauty = open(home(), 4, Guzellik.class);
		// The title comes from the tile that opened the screen.
		assertEquals("Güzellik", text(beauty.getWindow().getDecorView(), R.id.tv_baslik));
		beauty.findViewById(R.id.lay_collection).performClick();
		assertEquals("Koleksiyon", next(beauty, Koleksiyon.class).getIntent().getStringExtra("baslik"));
		beauty.findViewById(R.id.lay_ltl).performClick();
		LongTimeLiner ltl = next(beauty, LongTimeLiner.class);
		AbsListView items = loaded(ltl);
		// Three items are expected, in this order: the about page, the photo gallery and the video
		// gallery.
		assertEquals(3, items.getAdapter().getCount());

		tap(items, 0);
		Nedir about = next(ltl, Nedir.class);
		assertEquals("Nedir?", text(about.getWindow().getDecorView(), R.id.tv_baslik));
		// The about page renders HTML through loadDataWithBaseURL, so its text is read from the
		// shadow.
		assertTrue(html((WebView) about.findViewById(R.id.webView1)).contains("Long Time Liner nedir?"));

		tap(items, 1);
		FotoGaleri photos = next(ltl, FotoGaleri.class);
		GridView grid = (GridView) photos.findViewById(R.id.list);
		assertEquals(3, grid.getAdapter().getCount());
		// After tapping the third photo, the gallery is expected to show "1 / 3".
		grid.performItemClick(null, 2, 2);
		GaleriAll gallery = next(photos, GaleriAll.class);
		assertEquals("1 / 3", text(gallery.getWindow().getDecorView(), R.id.tv_page));

		tap(items, 2);
		VideoGaleri videos = next(ltl, VideoGaleri.class);
		AbsListView list = loaded(videos);
		assertEquals(2, list.getAdapter().getCount());
		// Entry 1 is the Vimeo video, whose link points to an mp4 file on the backend media path.
		HashMap<String, String> vimeo = VideoGaleri.videoList.get(1);
		assertEquals("vimeo", vimeo.get("type"));
		assertEquals("http://www.backend.example/SALON/media/vimeo_76979871.mp4", vimeo.get("link"));
		row(list, 1).performClick();
		Intent play = shadowOf(videos).getNextStartedActivity();
		// A Vimeo entry starts a video/mp4 viewer, while a YouTube entry starts a vnd.youtube:
		// link carrying the video id.
		assertEquals("video/mp4", play.getType());
		row(list, 0).performClick();
		assertEquals("vnd.youtube:ltlDemo01", shadowOf(videos).getNextStartedActivity().getData().toString());
	}

	@Test
	public void collectionsOpenTheirPhotosAndTheGallery() throws Exception {
		home();
		Intent i = new Intent();
		i.putExtra("baslik", "Koleksiyon");
		// Launched directly after home() with only the title extra the menu would pass.
		Koleksiyon collections = launch(Koleksiyon.class, i);
		AbsListView list = loaded(collections);
		assertEquals("Sonbahar Kesimleri", text(row(list, 0), R.id.title));
		tap(list, 0);
		KoleksiyonSingle single = next(collections, KoleksiyonSingle.class);
		assertEquals("Sonbahar Kesimleri", text(single.getWindow().getDecorView(), R.id.tv_baslik));
		StaggeredGridView grid = (StaggeredGridView) single.findViewById(R.id.staggeredGridView1);
		View cell = grid.findViewById(R.id.imageView1);
		// Each photo cell keeps its full image link as its tag.
		assertEquals(IMAGES + "col1a.jpg", cell.getTag());
		cell.performClick();
		GaleriAll gallery = next(single, GaleriAll.class);
		assertEquals("1 / 3", text(gallery.getWindow().getDecorView(), R.id.tv_page));
	}

	@Test
	public void aTreatIsPickedAndOrdered() throws Exception {
		Ikramlar2 treats = open(home(), 5, Ikramlar2.class);
		AbsListView list = loaded(treats);
		assertEquals(3, list.getAdapter().getCount());
		tap(list, 1);
		// Tapping a treat shows the mark only on that row, and hides it on the others.
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.img2).getVisibility());
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.img2).getVisibility());
		treats.findViewById(R.id.top_right).performClick();
		waitFor(() -> texts(dialog()).contains("İkram Modülü"));
		assertTrue(texts(dialog()).contains("Çay siparişiniz alındı"));
		// Closing the order dialog finishes the screen and starts StartMain.
		clickText(dialog().getWindow().getDecorView(), "Kapat");
		assertTrue(treats.isFinishing());
		assertEquals(StartMain.class.getName(), shadowOf(treats).getNextStartedActivity().getComponent().getClassName());

		// untapped, the first treat shows as chosen and is the one ordered
		Ikramlar2 again = open(home(), 5, Ikramlar2.class);
		// A freshly opened screen marks row 0, so a tap from the earlier visit does not carry
		// over.
		assertEquals(View.VISIBLE, row(loaded(again), 0).findViewById(R.id.img2).getVisibility());
		again.findViewById(R.id.top_right).performClick();
		waitFor(() -> texts(dialog()).contains("Türk Kahvesi siparişiniz alındı"));
	}

	@Test
	public void treatsWhenTheSalonOffersNone() throws Exception {
		settings("treatments=off");
		Ikramlar2 treats = open(home(), 5, Ikramlar2.class);
		// With treatments switched off, the screen shows a dialog instead of a list.
		waitFor(() -> texts(dialog()).contains("İkram Modülü"));
		assertTrue(texts(dialog()).contains("ikram hizmetimiz bulunmamaktadır"));
		// The list is accepted as either missing or left without an adapter.
		assertTrue(treats.findViewById(R.id.list) == null || ((ListView) treats.findViewById(R.id.list)).getAdapter() == null);
	}

	@Test
	public void promotionsPageShowsTheProgram() throws Exception {
		PromosyonNew promo = open(home(), 6, PromosyonNew.class);
		// The page is ready once the WebView has been given data.
		waitFor(() -> shadowOf((WebView) promo.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL() != null);
		assertEquals("Hediye ve Promosyon", text(promo.getWindow().getDecorView(), R.id.tv_baslik));
		assertTrue(html((WebView) promo.findViewById(R.id.webView1)).contains("Puanınız: 0"));

		// left before a failing load ends: no error dialog for the closed screen
		Main main = home();
		settings("notice=Bakım[#]Kısa bir bakım çalışması");
		HomeTest.tapMenu(main, 6);
		// Only create() is run, so the screen never reaches resume and is left while its load is
		// still pending.
		PromosyonNew left = Robolectric.buildActivity(PromosyonNew.class, shadowOf(main).getNextStartedActivity()).create().get();
		android.app.Dialog wait = dialog();
		left.findViewById(R.id.top_left).performClick();
		// Leaving dismisses the waiting dialog.
		waitFor(() -> !wait.isShowing());
		// The same dialog is still the latest, so the failed load opened no error dialog
		// afterwards.
		assertSame(wait, dialog());
	}

	@Test
	public void galleryPreviousAndNextStopAtTheEnds() {
		Intent i = new Intent();
		// Photos are joined with "[#]", giving a three-page gallery.
		i.putExtra("photo", IMAGES + "a.jpg[#]" + IMAGES + "b.jpg[#]" + IMAGES + "c.jpg");
		GaleriAll gallery = launch(GaleriAll.class, i);
		View prew = gallery.findViewById(R.id.prew), next = gallery.findViewById(R.id.next);
		// On the first page, previous is disabled; on the last page, next is disabled and drawn at
		// half alpha.
		assertFalse(prew.isEnabled());
		assertTrue(next.isEnabled());
		next.performClick();
		assertEquals("2 / 3", text(gallery.getWindow().getDecorView(), R.id.tv_page));
		assertTrue(prew.isEnabled());
		next.performClick();
		assertEquals("3 / 3", text(gallery.getWindow().getDecorView(), R.id.tv_page));
		assertFalse(next.isEnabled());
		assertEquals(0.5f, next.getAlpha(), 0.001);
		prew.performClick();
		assertEquals("2 / 3", text(gallery.getWindow().getDecorView(), R.id.tv_page));
	}

	/**
	 * Launches the video screen with a raw video string in the form "title[#]link", entries
	 * separated by "[##]".
	 */
	static VideoGaleri videos(String video) {
		Intent i = new Intent();
		i.putExtra("baslik", "Video Galeri");
		i.putExtra("video", video);
		return launch(VideoGaleri.class, i);
	}

	@Test
	public void youtubeLinksOfEachFormGiveTheirThumbnail() {
		VideoGaleri screen = videos("A[#]https://www.youtube.com/watch?v=abc123&t=5[##]B[#]https://www.youtube.com/embed/xyz789[##]C[#]https://www.youtube.com/user/salon");
		loaded(screen);
		// For a watch link the id stops before "&", so "v=abc123&t=5" gives abc123; for an embed
		// link the id is the last path part.
		assertEquals("http://img.youtube.com/vi/abc123/0.jpg", VideoGaleri.videoList.get(0).get("img"));
		assertEquals("http://img.youtube.com/vi/xyz789/0.jpg", VideoGaleri.videoList.get(1).get("img"));
		assertEquals("http://img.youtube.com/vi/null/0.jpg", VideoGaleri.videoList.get(2).get("img"));
	}

	@Test
	public void aVideoEntryWithoutSeparatorFailsTheLoad() {
		// An entry without "[#]" ends the load with an error dialog, and no adapter is set.
		VideoGaleri screen = videos("Kaş Uygulaması https://vimeo.com/76979871");
		waitFor(() -> texts(dialog()).contains("Hata Oluştu"));
		assertEquals(null, ((ListView) screen.findViewById(R.id.list)).getAdapter());
	}
}
