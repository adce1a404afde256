package dk.alririo.bmp.bicatalog.models;

/**
 * Body posted to the full sync service; it carries only the common sync data.
 */
public class SyncServerPostDataModel extends AbstractSyncServerPostDataModel {
}
