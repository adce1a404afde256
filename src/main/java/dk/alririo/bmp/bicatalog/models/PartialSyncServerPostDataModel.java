package dk.alririo.bmp.bicatalog.models;

/**
 * Body posted to the partial sync service: the common sync data plus which top level tags, and
 * how deep below them, the server should answer with. partialSync may be null.
 */
public class PartialSyncServerPostDataModel extends AbstractSyncServerPostDataModel {

    /**
     * May be null, and Gson then leaves the key out of the posted body.
     */
    public PartialSyncModel partialSync;
}
