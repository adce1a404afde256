/*
 * Robolectric tests of the catalog database after setup has opened it encrypted. They check that
 * both managers share one connection source and that every DAO table exists. A sync response is
 * run through CategoriesSyncHandler and read back through CatalogManager. The tests also cover
 * adapter bulk writes, sort-order updates on missing rows, null JSON values, a Parcel round trip
 * and a tag helper. Tests that count rows clear the tables first, because the database outlives a
 * single test.
 */
package dk.alririo.bmp.bicatalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import dk.alririo.bmp.biauthentication.database.BIAuthentificationDbManager;
import dk.alririo.bmp.bicatalog.database.BICatalogDbManager;
import dk.alririo.bmp.bicatalog.database.CatalogManager;
import dk.alririo.bmp.bicatalog.db.CategoriesTableDbAdapter;
import dk.alririo.bmp.bicatalog.db.CategoriesToMediaTableAdapter;
import dk.alririo.bmp.bicatalog.db.ProductsTableDbAdapter;
import dk.alririo.bmp.bicatalog.db.ProductsToCategoriesTableAdapter;
import dk.alririo.bmp.bicatalog.deserializers.MediaModelDeserializer;
import dk.alririo.bmp.bicatalog.models.ItemModel;
import dk.alririo.bmp.bicatalog.models.MediaModel;
import dk.alririo.bmp.bicatalog.models.PartialSyncModel;
import dk.alririo.bmp.bicatalog.models.TagModel;
import dk.alririo.bmp.bicatalog.utils.CategoriesSyncHandler;
import dk.alririo.bmp.bicore.database.AppDatabaseHelper;
import dk.alririo.bmp.bicore.database.EncryptedDatabaseHelper;
import dk.alririo.bmp.bicore.preferences.BICoreUserPreferences;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The database as ApplicationController opens it: encrypted flag set, both managers on one helper.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogDatabaseTest {

    private Context context;

    @Before
    public void openDatabase() {
        // The encrypted flag is set before the helper is created, so the helper it creates opens
        // the encrypted database.
        context = RuntimeEnvironment.getApplication();
        BICoreUserPreferences.getInstance().setIsDbEncrypted(context, true);
        AppDatabaseHelper.initDatabaseOpenHelper(context, R.raw.ormlite_config, 1,
                BIAuthentificationDbManager.getInstance(), BICatalogDbManager.getInstance());
    }

    @Test
    public void bothManagersGetTheirTablesFromTheEncryptedHelper() {
        // Asked with the same config, version and stored password as setup, this returns the
        // helper both managers were bound to, which is what the assertSame calls check.
        EncryptedDatabaseHelper helper = EncryptedDatabaseHelper.getInstance(context, R.raw.ormlite_config, 1,
                BICoreUserPreferences.getInstance().getDbPassword(context));
        assertSame(helper.getConnectionSource(), BICatalogDbManager.getInstance().getConnectionSource());
        assertSame(helper.getConnectionSource(), BIAuthentificationDbManager.getInstance().getConnectionSource());

        BICatalogDbManager catalog = BICatalogDbManager.getInstance();
        BIAuthentificationDbManager authentication = BIAuthentificationDbManager.getInstance();
        // Nine DAOs, two from authentication and seven from the catalog; every one is checked.
        List<RuntimeExceptionDao<?, Long>> daos = Arrays.<RuntimeExceptionDao<?, Long>>asList(
                authentication.getBIUserModelDao(), authentication.getBIUserGroupModelDao(),
                catalog.getBITagModelDao(), catalog.getBIItemModelDao(), catalog.getBIMediaModelDao(),
                catalog.getBITagsToItemsModelDao(), catalog.getBITagsToTagsModelDao(),
                catalog.getBITagsToMediaModelDao(), catalog.getBIItemsToMediaModelDao());
        for (RuntimeExceptionDao<?, Long> dao : daos) {
            // The class's simple name is the failure message, so a missing table is named in the
            // report.
            assertTrue(dao.getDataClass().getSimpleName(), dao.isTableExists());
        }
    }

    @Test
    public void serverSyncResponseLandsInTheTablesAndReadsBackThroughCatalogManager() throws Exception {
        // Clears rows left by other tests, so the child count below depends only on this test.
        BICatalogDbManager.getInstance().clearTables();
        CategoriesTableDbAdapter tags = new CategoriesTableDbAdapter(context);
        tags.insertRow(tag(500, 0, "Ports", "SYNC_TEST_PORTS"));
        tags.insertRow(tag(503, 500, "Closed port", null));
        // Inserted with server id 0; the response uses whatever id the row holds after insertRow,
        // so the handler can match it and move it to 501.
        TagModel local = tag(0, 500, "Local port", null);
        tags.insertRow(local);

        // As the sync service answers: the local tag's new id, a deleted tag, edited and new tags.
        JSONObject response = new JSONObject("{\"nextSyncDateAsLong\": 1700000000000,"
                + "\"insertedIds\": {\"tags\": [{\"oldId\": " + local.getServerId() + ", \"newId\": 501}]},"
                + "\"deleted\": {\"tags\": [503]},"
                + "\"edited\": {\"tags\": ["
                + "{\"id\": 501, \"name\": \"Local port\", \"parentTagId\": 500, \"sortOrder\": 2},"
                + "{\"id\": 502, \"name\": \"Kobe\", \"parentTagId\": 500, \"sortOrder\": 1, \"keyValues\": \"{\\\"code\\\":\\\"JPUKB\\\"}\"}"
                + "], \"items\": [], \"mediainfos\": []}}");
        // Runs the response through the same handler a real sync uses, against the tag, item and
        // link adapters.
        new CategoriesSyncHandler(response, context, "tags", 1, tags, new ProductsTableDbAdapter(context),
                new ProductsToCategoriesTableAdapter(context), new CategoriesToMediaTableAdapter(context)).sync();

        TagModel ports = CatalogManager.getTagByElementKey("SYNC_TEST_PORTS");
        List<TagModel> children = CatalogManager.getChildrenTags(ports, "sort_order", true);
        // Two children remain: 503 was deleted and the local tag now exists only as 501.
        assertEquals(2, children.size());
        // Ascending sort_order puts 502 (order 1) ahead of 501 (order 2); its keyValues string is
        // stored unchanged as JSON data.
        assertEquals(502, children.get(0).getServerId());
        assertEquals("Kobe", children.get(0).getName());
        assertEquals("{\"code\":\"JPUKB\"}", children.get(0).getJsonData());
        assertEquals(501, children.get(1).getServerId());
        assertEquals(500, children.get(1).getParentTagId());
        assertNull(CatalogManager.getTagByServerId(503));
        // The old local id is gone, so the rename did not leave a copy behind.
        assertNull(CatalogManager.getTagByServerId(local.getServerId()));
    }

    @Test
    public void tagAdapterWritesWholeListsAndTrees() throws Exception {
        BICatalogDbManager.getInstance().clearTables();
        CategoriesTableDbAdapter tags = new CategoriesTableDbAdapter(context);
        for (long id = 600; id <= 602; id++) {
            tags.insertRow(tag(id, 0, "Port " + id, null));
        }
        // deleteRows returns the number of rows removed: two of the three inserted, leaving only
        // 602.
        assertEquals(2, tags.deleteRows(Arrays.asList(600L, 601L)));
        assertEquals(1, tags.fetchRows().size());

        // a tag inserted with its tree brings its own items
        TagModel ports = tag(0, 0, "Ports", null);
        ItemModel kobe = new ItemModel();
        kobe.setName("Kobe");
        ports.addItem(kobe);
        // The true argument makes the tag's items get written with it; ports then has a server id,
        // which is used to read Kobe back.
        assertTrue(tags.insertTag(ports, 1, 1, 1, true) > 0);
        assertEquals("Kobe", CatalogManager.getItemsForTag(ports.getServerId(), "sort_order", true).get(0).getName());
    }

    @Test
    public void sortOrderUpdatesReportAFailedWrite() throws Exception {
        // rows the database does not hold cannot be updated
        assertFalse(CatalogManager.updateTagsSortOrder(context, Arrays.asList(tag(700, 0, "Gone", null)), 1));
        ItemModel item = new ItemModel();
        item.setServerId(701);
        assertFalse(CatalogManager.updateItemsSortOrder(context, Arrays.asList(item), null, 1));
    }

    @Test
    public void nullValuesFromTheServerAreReadAsMissing() throws Exception {
        TagModel tag = new TagModel();
        // A JSON null for keyValues is read as absent, so the values set next are what
        // saveElementKeyModel writes.
        tag.fillFromJson(new JSONObject("{\"id\": 800, \"keyValues\": null}"));
        tag.setKeyValuesModel(Collections.singletonMap("code", "JPUKB"));
        tag.saveElementKeyModel();
        assertEquals("{\"code\":\"JPUKB\"}", tag.getJsonData());

        Gson gson = new GsonBuilder().registerTypeAdapter(MediaModel.class, new MediaModelDeserializer()).create();
        // The null description is skipped, and the id and size are still read through the
        // registered deserializer.
        MediaModel media = gson.fromJson("{\"id\": 801, \"description\": null, \"size\": 12}", MediaModel.class);
        assertEquals(801, media.getServerId());
        assertEquals(12, media.getSize());
    }

    @Test
    public void knownDataGoesThroughAParcel() {
        PartialSyncModel.KnownData data = new PartialSyncModel.KnownData();
        data.tags.add(new PartialSyncModel.KnownDataModel(900, 1700000000000L));
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(data, 0);
        // Rewound before reading; otherwise the read would start after the written bytes.
        parcel.setDataPosition(0);
        PartialSyncModel.KnownData read = parcel.readParcelable(PartialSyncModel.KnownData.class.getClassLoader());
        assertEquals(1700000000000L, read.tags.get(0).latestServerUpdatedTimestamp);
        parcel.recycle();
    }

    /**
     * Builds an unsaved tag with only the fields these tests look at; a null element key leaves
     * the tag without one.
     */
    private static TagModel tag(long serverId, long parentTagId, String name, String elementKey) {
        TagModel tag = new TagModel();
        tag.setServerId(serverId);
        tag.setParentTagId(parentTagId);
        tag.setName(name);
        tag.setElementKey(elementKey);
        return tag;
    }
}
