/*
 * Runs on a background thread and turns queued coordinates into place labels, one request at a
 * time. Requests come from the loader's responseQueue, which is guarded by the responseThread
 * object and signalled by responseSignal. Each handled request goes to resultQueue, and message 1
 * is then sent to the loader's handler.
 */
package com.lanlarel.sfera;

import android.location.Address;

import java.util.List;

final class GeocodingWorker implements Runnable {
    private PhotoLoader owner;

    GeocodingWorker(PhotoLoader owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        while (true) {
            // Waits while the signal is closed, that is, while the queue has been seen empty.
            this.owner.responseSignal.block();
            GeocodeRequest geocoding = null;
            synchronized (this.owner.responseThread) {
                // Checked under the lock on each wakeup; setting stopResponses and opening the
                // signal ends the loop.
                if (this.owner.stopResponses) {
                    break;
                }
                if (this.owner.responseQueue.size() > 0) {
                    geocoding = (GeocodeRequest) this.owner.responseQueue.get(0);
                    this.owner.responseQueue.remove(0);
                }
                // The signal is closed only once the queue is empty, so the loop keeps going
                // without blocking while requests remain.
                if (this.owner.responseQueue.size() == 0) {
                    this.owner.responseSignal.close();
                }
            }
            if (geocoding != null) {
                // A lookup that throws or finds nothing leaves the label unset, but the request is
                // still posted as a result.
                try {
                    List<Address> addresses = this.owner.geocoder.getFromLocation(geocoding.getLatitude(), geocoding.getLongitude(), 1);
                    if (addresses.size() > 0) {
                        Address address = addresses.get(0);
                        // An address with no country gives an empty label. Locality and country
                        // give a label such as "Paris, France", and country alone gives just the
                        // country.
                        if (address.getCountryName() == null) {
                            geocoding.setLabel("");
                        } else if (address.getLocality() != null) {
                            geocoding.setLabel(new StringBuilder(String.valueOf(address.getLocality())).append(", ").append(address.getCountryName()).toString());
                        } else {
                            geocoding.setLabel(address.getCountryName());
                        }
                    }
                } catch (Throwable th) {
                }
                synchronized (this.owner.resultQueue) {
                    this.owner.resultQueue.add(geocoding);
                }
                this.owner.handler.sendEmptyMessage(1);
            }
        }
    }
}
