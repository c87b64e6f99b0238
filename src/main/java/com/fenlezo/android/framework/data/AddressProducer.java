package com.fenlezo.android.framework.data;

import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.location.MGeocoder;

/**
 * Produces the geocoding service's answer for a position; params are its latitude and longitude.
 * MGeocoder reads the address from it.
 */
public class AddressProducer extends AbstractProducer<String> {

    public AddressProducer() {
        cache = DataRequest.create("location.address").new NothingCache();
    }

    @Override
    protected String produce(Object... params) throws Exception {
        return ServiceManager.getNetworkService().getSync(
                MGeocoder.getUrl((Double) params[0], (Double) params[1]));
    }
}
