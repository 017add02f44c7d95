/*
 * Drives the settings activity under Robolectric and calls its preference listeners directly
 * rather than through views. Helpers look a preference up by key and invoke its click or change
 * listener as a user's action would. pick seeds a fake gallery with a 30 x 20 PNG, clicks Imagem
 * and feeds back the result the activity asked for. Tests then read summaries, shown toasts, the
 * next started intent, and the copy expected at .walldesign/fotoJpg.jpg on external storage.
 */
package br.com.ralmevia.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;

import host.MediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MeuPapelDeParedeConfigTest
{
	/**
	 * Every key the preference screen must hold; the first test fails naming the key if any is
	 * missing.
	 */
	static final String[] KEYS = { "Hora", "Hora1224", "HoraAMPM", "TamanhoFonteHora", "HoraVisibilidade",
			"Data", "DataFormato", "DataSeparador", "TamanhoFonteData", "DataVisibilidade",
			"Bateria", "BateriaInfo", "TamanhoFonteBateria", "BateriaVisibilidade", "Fonte",
			"ExibirBlocos", "FormatoExibicao", "BlocoA", "PrimeiroBloco", "BlocoB", "SegundoBloco",
			"ExibirBackground", "FormatoGradiente", "AnimacaoBack", "ExibirImagem", "Imagem", "Download" };

	/**
	 * Authority media, so host.MediaProvider answers with the picture's file path and opens
	 * picture.png from the Pictures folder.
	 */
	static final String MEDIA = "content://media/external/images/media/picture.png";

	/**
	 * Where the activity is expected to store the picked picture; the pick tests check this file
	 * afterwards.
	 */
	final File photo = new File(Environment.getExternalStorageDirectory(), ".walldesign/fotoJpg.jpg");

	/**
	 * Keeps the deprecation warning of findPreference in one place; a key the screen lacks gives
	 * null.
	 */
	@SuppressWarnings("deprecation")
	private static Preference find(MeuPapelDeParedeConfig activity, String key)
	{
		return activity.findPreference(key);
	}

	private static void click(MeuPapelDeParedeConfig activity, String key)
	{
		Preference preference = find(activity, key);
		// Calls the listener directly, so a preference without a click listener throws
		// NullPointerException here instead of failing an assertion.
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
	}

	private static boolean change(Preference preference, String value)
	{
		// Returns the listener's verdict: true accepts the value, false refuses it.
		return preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
	}

	/** Picks picture.png in the gallery, as a user would, and answers the pick with resultCode and picked. */
	private void pick(int resultCode, String picked) throws Exception
	{
		// Registers the fake provider under the Uri's authority, media or documents, so the
		// activity's resolver can query and open picked.
		Robolectric.setupContentProvider(MediaProvider.class, Uri.parse(picked).getAuthority());
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		pictures.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(pictures, "picture.png"))) {
			// A real 30 x 20 PNG, so the copy's size can be checked after the activity decodes and
			// stores it.
			Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		MeuPapelDeParedeConfig activity = Robolectric.setupActivity(MeuPapelDeParedeConfig.class);
		click(activity, "Imagem");
		// The click must have started a pick for a result with request code 2; receiveResult then
		// hands the activity that code, resultCode and picked as data.
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());
		assertEquals(2, request.requestCode);
		shadowOf(activity).receiveResult(request.intent, resultCode,
				new Intent().setData(Uri.parse(picked)));
	}

	@Test
	public void opensWithEveryPreferenceAndListsShowTheirEntry()
	{
		// BlocoA is stored as 3 before the activity opens, so the summary check proves the saved
		// value's entry is shown at start-up.
		RuntimeEnvironment.getApplication().getSharedPreferences("meupapeldeparede_config", Context.MODE_PRIVATE)
				.edit().putString("BlocoA", "3").commit();
		MeuPapelDeParedeConfig activity = Robolectric.setupActivity(MeuPapelDeParedeConfig.class);
		for (String key : KEYS)
			assertNotNull(key, find(activity, key));
		assertEquals("Laranja", find(activity, "BlocoA").getSummary());

		// Value 2 must show entry index 1 as summary, tying each list's values to its entries
		// one-based.
		for (String key : new String[] { "FormatoExibicao", "BlocoA", "BlocoB", "FormatoGradiente", "Hora1224", "DataFormato", "DataSeparador" }) {
			ListPreference list = (ListPreference) find(activity, key);
			assertTrue(key, change(list, "2"));
			assertEquals(key, list.getEntries()[1], list.getSummary());
		}
	}

	@Test
	public void fontSizesTakeDigitsOnly()
	{
		MeuPapelDeParedeConfig activity = Robolectric.setupActivity(MeuPapelDeParedeConfig.class);
		for (String key : new String[] { "TamanhoFonteHora", "TamanhoFonteData", "TamanhoFonteBateria" }) {
			Preference size = find(activity, key);
			// Letters, an empty string and a trailing letter must all be refused with the same
			// toast; reset clears the previous toast so each refusal proves its own.
			for (String refused : new String[] { "abc", "", "4a" }) {
				ShadowToast.reset();
				assertFalse(key + " " + refused, change(size, refused));
				assertEquals("Digite apenas números", ShadowToast.getTextOfLatestToast());
			}
			ShadowToast.reset();
			// Digits are accepted, become the summary and raise no toast.
			assertTrue(key, change(size, "55"));
			assertEquals("55", size.getSummary());
			assertEquals(0, ShadowToast.shownToastCount());
		}
	}

	@Test
	public void pickedPictureIsCopiedForTheWallpaper() throws Exception
	{
		// From the media store by its file path, and from a document provider, which gives none.
		for (String picked : new String[] { MEDIA, "content://documents/document/picture.png" }) {
			// Deleted first so a file left by the previous pick cannot satisfy the checks.
			photo.delete();
			pick(Activity.RESULT_OK, picked);
			// decodeFile gives null if nothing was written, which fails with a
			// NullPointerException; 30 x 20 proves the picture was copied at full size.
			Bitmap copy = BitmapFactory.decodeFile(photo.getPath());
			assertEquals(picked, 30, copy.getWidth());
			assertEquals(picked, 20, copy.getHeight());
		}
	}

	@Test
	public void cancelledPickLeavesNoPicture() throws Exception
	{
		// A cancelled result still carries the media Uri, so the activity must check resultCode
		// and not only the data.
		pick(Activity.RESULT_CANCELED, MEDIA);
		assertFalse(photo.exists());
	}

	@Test
	public void downloadOpensThisAppsStorePage()
	{
		MeuPapelDeParedeConfig activity = Robolectric.setupActivity(MeuPapelDeParedeConfig.class);
		click(activity, "Download");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// Robolectric runs the app as package br.com.wallfree, which the listener's getPackageName
		// call returns.
		assertEquals("market://details?id=br.com.wallfree", intent.getDataString());
	}
}
