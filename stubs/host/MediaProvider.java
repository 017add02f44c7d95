package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for the system's gallery: a picked picture's Uri ends in a file name in the Pictures
 * folder of external storage. The media store (authority "media") gives that file's path as "_data";
 * a document provider (any other authority) leaves "_data" empty. Both open the picture itself.
 */
public class MediaProvider extends ContentProvider
{
	@Override
	public boolean onCreate()
	{
		return true;
	}

	private static File picture(Uri uri)
	{
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				uri.getLastPathSegment());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		File picture = picture(uri);
		MatrixCursor cursor = new MatrixCursor(new String[] { "_data" });
		if (picture.exists())
			cursor.addRow(new Object[] { "media".equals(uri.getAuthority()) ? picture.getPath() : null });
		return cursor;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
	{
		return ParcelFileDescriptor.open(picture(uri), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri)
	{
		return "image/*";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		throw new UnsupportedOperationException();
	}
}
