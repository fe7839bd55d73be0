/*
 * Stand-in for the device's storage documents provider (authority
 * com.android.externalstorage.documents), part of Android itself. It serves the document trees
 * that the system folder picker hands out, over the files mounted under /storage: a document id
 * is "<volume>:<path inside it>", the volume being a folder under /storage, as on a phone.
 * Android registers the real one; here the start and the tests register this one. A plain
 * ContentProvider: Robolectric calls the query form that DocumentsProvider refuses.
 */
package com.android.externalstorage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;

public class ExternalStorageProvider extends ContentProvider {
    public static final String AUTHORITY = "com.android.externalstorage.documents";
    private static final String METHOD_CREATE_DOCUMENT = "android:createDocument";
    private static final String EXTRA_URI = "uri";
    private static final String[] DEFAULT_PROJECTION = {Document.COLUMN_DOCUMENT_ID,
            Document.COLUMN_DISPLAY_NAME, Document.COLUMN_MIME_TYPE, Document.COLUMN_LAST_MODIFIED,
            Document.COLUMN_FLAGS, Document.COLUMN_SIZE};

    @Override
    public boolean onCreate() {
        return true;
    }

    static File fileOf(String documentId) {
        int colon = documentId.indexOf(':');
        return new File(new File("/storage", documentId.substring(0, colon)), documentId.substring(colon + 1));
    }

    /** A root's id ends with ':', a folder's does not. */
    private static String childOf(String parentId, String name) {
        return parentId.endsWith(":") ? parentId + name : parentId + "/" + name;
    }

    private static String mimeTypeOf(File file) {
        if (file.isDirectory()) {
            return Document.MIME_TYPE_DIR;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return type != null ? type : "application/octet-stream";
    }

    private static void addRow(MatrixCursor cursor, String documentId) {
        File file = fileOf(documentId);
        MatrixCursor.RowBuilder row = cursor.newRow();
        row.add(Document.COLUMN_DOCUMENT_ID, documentId);
        row.add(Document.COLUMN_DISPLAY_NAME, file.getName());
        row.add(Document.COLUMN_MIME_TYPE, mimeTypeOf(file));
        row.add(Document.COLUMN_LAST_MODIFIED, file.lastModified());
        row.add(Document.COLUMN_FLAGS, file.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE
                : Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE);
        row.add(Document.COLUMN_SIZE, file.length());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DEFAULT_PROJECTION);
        String documentId = DocumentsContract.getDocumentId(uri);
        if ("children".equals(uri.getLastPathSegment())) {
            String[] names = fileOf(documentId).list();
            if (names != null) {
                for (String name : names) {
                    addRow(cursor, childOf(documentId, name));
                }
            }
        } else if (fileOf(documentId).exists()) {
            addRow(cursor, documentId);
        }
        return cursor;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!METHOD_CREATE_DOCUMENT.equals(method)) {
            // Only createDocument is served here; other document methods such as delete or rename
            // fall to ContentProvider.call, which returns null, while Android's provider carries
            // them out.
            return super.call(method, arg, extras);
        }
        Uri parentUri = extras.getParcelable(EXTRA_URI);
        String parentId = DocumentsContract.getDocumentId(parentUri);
        String name = extras.getString(Document.COLUMN_DISPLAY_NAME);
        String documentId = childOf(parentId, name);
        File file = fileOf(documentId);
        try {
            if (Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE))
                    ? !file.mkdir() : !file.createNewFile()) {
                throw new IllegalStateException("Failed to create " + file);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Bundle result = new Bundle();
        result.putParcelable(EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(parentUri, documentId));
        return result;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileOf(DocumentsContract.getDocumentId(uri)),
                ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return mimeTypeOf(fileOf(DocumentsContract.getDocumentId(uri)));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Documents are created with createDocument");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Documents are not deleted through delete");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Documents are not updated through update");
    }
}
