/*
 * Binds the abstract user service to the V15 handler. Each request gets a new
 * BIUserServiceResponseHandlerV15 that holds this service weakly along with the request mode, and
 * the abstract callbacks are left for subclasses to implement.
 */
package dk.alririo.bmp.biauthentication.v15.services;

import android.content.Context;

import dk.alririo.bmp.biauthentication.services.AbstractUserService;
import dk.alririo.bmp.biauthentication.services.UserServiceRequestMode;
import dk.alririo.bmp.biauthentication.v15.V15;

@V15
public abstract class BIUserServiceV15 extends
        AbstractUserService<BIUserServiceResponseHandlerV15> {

    public BIUserServiceV15(Context context, int resourceid) {
        super(context);
    }

    @Override
    protected BIUserServiceResponseHandlerV15 getInstanceOfResponseHandler(UserServiceRequestMode userServiceRequestMode) {
        return new BIUserServiceResponseHandlerV15(this, userServiceRequestMode);
    }


}
