/*
 * Settings screen for the wallpaper, whose values go to the shared preferences file
 * meupapeldeparede_config. onCreate loads the preference layout, shows each list's current entry
 * as its summary and attaches one change listener per preference; the block, format and gradient
 * listeners look labels up in this activity's array fields, while the others get their arrays at
 * construction. The font size validators show toasts through the static appContext set here.
 * onActivityResult saves a picked image as a JPEG file on external storage.
 */
package br.com.ralmevia.config;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import br.com.wallfree.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MeuPapelDeParedeConfig extends PreferenceActivity {
	ListPreference formatPreference;
	String[] formatEntries;
	/**
	 * Static so the font size listeners can reach it for toasts; it stays null until onCreate has
	 * run once.
	 */
	static Context appContext;
	ListPreference blockAPreference;
	String[] blockAEntries;
	ListPreference blockBPreference;
	String[] blockBEntries;
	ListPreference gradientPreference;
	String[] gradientEntries;

	// Copies the picked gallery image to /.walldesign/fotoJpg.jpg on external storage
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only handles request code 2 with RESULT_OK. A cancelled pick or any other request
		// is ignored.
		if (resultCode != RESULT_OK || requestCode != 2) {
			return;
		}
		Uri selectedImage = data.getData();
		// "_data" is the media store column holding the file's path on disk.
		String[] filePathColumn = { "_data" };
		Cursor cursor = getContentResolver().query(selectedImage,
				filePathColumn, null, null, null);
		cursor.moveToFirst();
		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		String picturePath = cursor.getString(columnIndex);
		cursor.close();

		Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
		// A document or cloud pick has no file path; its picture is read through its Uri instead.
		if (picturePath == null)
			try (InputStream in = getContentResolver().openInputStream(selectedImage)) {
				bitmap = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}

		// The leading dot hides the folder from ordinary file listings; mkdir creates only this
		// one level under the storage root.
		File directory = new File(
				Environment.getExternalStorageDirectory().getPath()
						+ "/.walldesign");
		if (!directory.exists()) directory.mkdir();

		File photoFile = new File(Environment.getExternalStorageDirectory().getPath()
				+ "/.walldesign/fotoJpg.jpg");
		if (photoFile.exists())
		{
			photoFile.delete();
		}
		try (FileOutputStream out = new FileOutputStream(photoFile))
		{
			// Saved at JPEG quality 100. A write failure is only logged, so the previous
			// image is gone and nothing new is written.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			// Recycling frees the bitmap's pixels right after the write; the bitmap can't be drawn
			// afterwards.
			bitmap.recycle();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Suppressed because PreferenceActivity's resource-based preference methods are deprecated.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before addPreferencesFromResource, since preferences bind to the manager's
		// file when they are added; otherwise they would use the default preferences file.
		getPreferenceManager().setSharedPreferencesName("meupapeldeparede_config");
		addPreferencesFromResource(R.xml.tela_de_config);
		appContext = getBaseContext();

		formatPreference = (ListPreference) findPreference("FormatoExibicao");
		formatEntries = getResources().getStringArray(R.array.formatoExibicaoBloco);
		// getEntry gives the label for the stored value, so the summary is right at launch; later
		// changes are handled by the listener.
		formatPreference.setSummary(formatPreference.getEntry());
		formatPreference.setOnPreferenceChangeListener(new ExhibitionFormatListener(this));

		blockAPreference = (ListPreference) findPreference("BlocoA");
		blockAEntries = getResources().getStringArray(R.array.bloco1);
		blockAPreference.setSummary(blockAPreference.getEntry());
		blockAPreference.setOnPreferenceChangeListener(new BlockAListener(this));

		blockBPreference = (ListPreference) findPreference("BlocoB");
		// Both blocks take their labels from the same bloco1 array.
		blockBEntries = getResources().getStringArray(R.array.bloco1);
		blockBPreference.setSummary(blockBPreference.getEntry());
		blockBPreference.setOnPreferenceChangeListener(new BlockBListener(this));

		gradientPreference = (ListPreference) findPreference("FormatoGradiente");
		gradientEntries = getResources().getStringArray(R.array.formatoExibicaoGradiente);
		gradientPreference.setSummary(gradientPreference.getEntry());
		gradientPreference.setOnPreferenceChangeListener(new GradientFormatListener(this));

		// Font size fields get no summary here; one appears only after a valid entry passes the
		// listener.
		EditTextPreference editTextDateSize = 
		(EditTextPreference) findPreference("TamanhoFonteData");
		editTextDateSize.setOnPreferenceChangeListener(new DateFontSizeListener(this));

		EditTextPreference editTextHourSize = (EditTextPreference) findPreference("TamanhoFonteHora");
		editTextHourSize.setOnPreferenceChangeListener(new HourFontSizeListener(this));

		EditTextPreference editTextBatterySize = 
		(EditTextPreference) findPreference("TamanhoFonteBateria");
		editTextBatterySize.setOnPreferenceChangeListener(new BatteryFontSizeListener(this));

		Preference imageBackPreference = findPreference("Imagem");
		imageBackPreference.setOnPreferenceClickListener(
				new ImagePreferenceClickListener(this));

		Preference downloadPreference = findPreference("Download");
		downloadPreference.setOnPreferenceClickListener(
				new DownloadPreferenceClickListener(this));

		ListPreference hour1224Preference = (ListPreference) findPreference("Hora1224");
		// This list and the two below keep their label arrays in locals handed to the listener,
		// not in fields.
		String[] hour1224Entries = getResources().getStringArray(R.array.formatoExibicaoHora1224);
		hour1224Preference.setSummary(hour1224Preference.getEntry());
		hour1224Preference.setOnPreferenceChangeListener(new HourFormatListener(this, hour1224Entries));

		ListPreference dateFormatPreference = (ListPreference) findPreference("DataFormato");
		String[] dateFormatEntries = getResources().getStringArray(R.array.formatoExibicaoData);
		dateFormatPreference.setSummary(dateFormatPreference.getEntry());
		dateFormatPreference.setOnPreferenceChangeListener(new DateFormatListener(this, dateFormatEntries));

		ListPreference dateSeparatorPreference = (ListPreference) findPreference("DataSeparador");
		String[] dateSeparatorEntries = getResources().getStringArray(R.array.formatoExibicaoSeparadorData);
		dateSeparatorPreference.setSummary(dateSeparatorPreference.getEntry());
		dateSeparatorPreference.setOnPreferenceChangeListener(new DateSeparatorListener(this, dateSeparatorEntries));
	}
}
