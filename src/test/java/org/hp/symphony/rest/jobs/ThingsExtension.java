/*
 * A test extension that adds an update method to both ThingsUrlet paths. Its result includes the
 * instance's toString, so the response shows which object handled the request.
 */
package org.hp.symphony.rest.jobs;

import org.hp.symphony.rest.server.UniformInterface;
import org.hp.symphony.rest.server.annotations.ConsumedMime;
import org.hp.symphony.rest.server.annotations.DispatchedPath;
import org.hp.symphony.rest.server.annotations.ProducedMime;
import org.hp.symphony.rest.server.annotations.UriVariableBinding;

/** A test extension: adds PUT to the paths of ThingsUrlet. */
@DispatchedPath({"/things", "/things/{id}"})
public class ThingsExtension {
    // id is a Long, so it is null when the request matches /things without an id segment.
    @UniformInterface.Update @ConsumedMime("text/plain") @ProducedMime("text/plain")
    public String update(@UriVariableBinding("id") Long id) {
        return "updated " + id + " by " + this;
    }

    @Override
    public String toString() {
        return "extension";
    }
}
