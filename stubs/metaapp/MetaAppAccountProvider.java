package metaapp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Stand-in for MetaApp's side of quick login: the ContentProvider MetaApp offers at
 * MetaAppLoginInvoker.ACCOUNT_URI. It answers the account given to signIn, or code 1001 while
 * there is none.
 */
public class MetaAppAccountProvider extends ContentProvider {

    private String openId;
    private String accessToken;

    public void signIn(String openId, String accessToken) {
        this.openId = openId;
        this.accessToken = accessToken;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        MatrixCursor.RowBuilder row = cursor.newRow().add("code", openId == null ? 1001 : 0);
        if (openId == null) {
            row.add("msg", "not signed in to MetaApp");
        } else {
            row.add("isLogin", 1).add("openId", openId).add("accessToken", accessToken).add("ssoid", "sso-" + openId);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

}
