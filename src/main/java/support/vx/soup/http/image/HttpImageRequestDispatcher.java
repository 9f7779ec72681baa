/*
 * Resolves an image request through three stages in order: memory cache, disk cache, then network.
 * Each stage is a RequestHandler that reports to the same listener and returns true once it has
 * sent a final response. The first memory lookup runs on the calling thread. On a miss, the disk
 * stage is posted to the image loader's background queue and, if still unresolved, the network
 * stage to its network queue. Each queued stage rechecks availability and consults memory again
 * under a per-URL lock. The nested builders wire up preset handler combinations.
 */
package support.vx.soup.http.image;

import support.vx.app.SupportData;
import support.vx.imageloader.ImageManagerData;
import support.vx.lang.StringPool;
import support.vx.soup.RequestDispatcher;
import support.vx.soup.ResponseListener;

public class HttpImageRequestDispatcher implements RequestDispatcher<HttpImageRequest, HttpImageResponse> {
    // fields
    private final HttpImageRequestHandlerMemory mHandlerMemory;
    private final HttpImageRequestHandlerDisk mHandlerDisk;
    private final HttpImageRequestHandlerNetwork mHandlerNetwork;

    // constructor
    public HttpImageRequestDispatcher(
            HttpImageRequestHandlerMemory handlerMemory,
            HttpImageRequestHandlerDisk handlerDisk,
            HttpImageRequestHandlerNetwork handlerNetwork) {
        // Stages are fixed at construction. The Empty handler variants let a builder skip a stage:
        // they send a non-final empty response and return false.
        mHandlerMemory = handlerMemory;
        mHandlerDisk = handlerDisk;
        mHandlerNetwork = handlerNetwork;
    }

    @Override
    public void dispatchRequest(
            final HttpImageRequest request,
            final ResponseListener<HttpImageRequest, HttpImageResponse> listener) {
        // The memory stage always notifies the listener, with isEnd true on a hit, so a hit needs
        // no further work here.
        boolean isEnd = mHandlerMemory.handleRequest(request, listener);
        if (!isEnd) {
            ImageManagerData data = SupportData.getInstance().getImageManagerData();
            // Disk reading is moved off the caller's thread. The task rechecks availability
            // because the request may have been cancelled while it was queued.
            data.postImageLoaderBackgroundRunnable(new Runnable() {
                @Override
                public void run() {
                    if (request.isAvailable()) {
                        doDisk(request, listener);
                    }
                }
            });
        }
    }

    private void doDisk(final HttpImageRequest request, final ResponseListener<HttpImageRequest, HttpImageResponse> listener) {
        // Equal keys, "disk#" followed by the URL, are meant to yield one shared lock object
        // through StringPool.intern. That makes concurrent disk loads of the same URL run one at a
        // time.
        String diskId = StringPool.intern("disk#" + request.getUrl());
        synchronized (diskId) {
            if (request.isAvailable()) {
                // Memory is checked again because another request with the same id may have cached
                // the bitmap while this one sat in the queue or waited for the lock.
                boolean isEnd = mHandlerMemory.handleRequest(request, listener);
                if (!isEnd) {
                    isEnd = mHandlerDisk.handleRequest(request, listener);
                    // If the request lapsed during the disk read, no network task is posted and no
                    // further response is sent.
                    if (!isEnd && request.isAvailable()) {
                        ImageManagerData data = SupportData.getInstance().getImageManagerData();
                        // The network fetch goes to its own queue. The runnable again skips work
                        // for a request cancelled while it waited.
                        data.postImageLoaderNetworkRunnable(new Runnable() {
                            @Override
                            public void run() {
                                if (request.isAvailable()) {
                                    doNetwork(request, listener);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    private void doNetwork(final HttpImageRequest request, final ResponseListener<HttpImageRequest, HttpImageResponse> listener) {
        // The separate "network#" prefix gives the network stage its own per-URL lock, so a disk
        // load and a network load of one URL do not block each other.
        String networkId = StringPool.intern("network#" + request.getUrl());
        synchronized (networkId) {
            if (request.isAvailable()) {
                // Memory is checked once more because a parallel fetch of the same id may have
                // finished while this task waited.
                boolean isEnd = mHandlerMemory.handleRequest(request, listener);
                if (!isEnd) {
                    // Returns false on a non-200 status, when the request lapsed before a final
                    // response, or always for the Empty variant. Each of these cases leads to the
                    // closing response below.
                    isEnd = mHandlerNetwork.handleRequest(request, listener);
                    if (!isEnd) {
                        // no handler ended the request: finish it with an empty response
                        HttpImageResponse response = new HttpImageResponse();
                        listener.onResponse(request, response, true);
                    }
                }
            }
        }
    }

    // public builder interface
    public interface Builder {
        /**
         * The presets differ in which stages are live, how stale a disk entry may be, and whether
         * the network request carries No-Cache.
         */
        HttpImageRequestDispatcher build();

        // LocalStandard
        final class LocalStandard implements Builder {
            /**
             * Memory, then disk with Max-Stale=0, and no network. A disk miss therefore ends with
             * the empty closing response.
             */
            @Override
            public HttpImageRequestDispatcher build() {
                HttpImageRequestHandlerMemory handlerMemory = new HttpImageRequestHandlerMemory();
                HttpImageRequestHandlerDisk handlerDisk = new HttpImageRequestHandlerDisk(0);
                HttpImageRequestHandlerNetwork handlerNetwork = new HttpImageRequestHandlerNetwork.Empty();
                return new HttpImageRequestDispatcher(handlerMemory, handlerDisk, handlerNetwork);
            }
        }

        // LocalNormal
        final class LocalNormal implements Builder {
            /**
             * Like LocalStandard, but with Max-Stale=Integer.MAX_VALUE, so any disk entry is
             * accepted however old.
             */
            @Override
            public HttpImageRequestDispatcher build() {
                HttpImageRequestHandlerMemory handlerMemory = new HttpImageRequestHandlerMemory();
                HttpImageRequestHandlerDisk handlerDisk = new HttpImageRequestHandlerDisk(Integer.MAX_VALUE);
                HttpImageRequestHandlerNetwork handlerNetwork = new HttpImageRequestHandlerNetwork.Empty();
                return new HttpImageRequestDispatcher(handlerMemory, handlerDisk, handlerNetwork);
            }
        }

        // Standard
        final class Standard implements Builder {
            /**
             * Memory, disk with Max-Stale=0, then a plain network fetch.
             */
            @Override
            public HttpImageRequestDispatcher build() {
                HttpImageRequestHandlerMemory handlerMemory = new HttpImageRequestHandlerMemory();
                HttpImageRequestHandlerDisk handlerDisk = new HttpImageRequestHandlerDisk(0);
                HttpImageRequestHandlerNetwork handlerNetwork = new HttpImageRequestHandlerNetwork(false);
                return new HttpImageRequestDispatcher(handlerMemory, handlerDisk, handlerNetwork);
            }
        }

        // Normal
        final class Normal implements Builder {
            /**
             * Memory, disk with any staleness, then a plain network fetch.
             */
            @Override
            public HttpImageRequestDispatcher build() {
                HttpImageRequestHandlerMemory handlerMemory = new HttpImageRequestHandlerMemory();
                HttpImageRequestHandlerDisk handlerDisk = new HttpImageRequestHandlerDisk(Integer.MAX_VALUE);
                HttpImageRequestHandlerNetwork handlerNetwork = new HttpImageRequestHandlerNetwork(false);
                return new HttpImageRequestDispatcher(handlerMemory, handlerDisk, handlerNetwork);
            }
        }

        // Refresh
        final class Refresh implements Builder {
            /**
             * Skips the memory read but keeps the disk and network stages. Their results still
             * overwrite the memory entry for the id.
             */
            @Override
            public HttpImageRequestDispatcher build() {
                HttpImageRequestHandlerMemory handlerMemory = new HttpImageRequestHandlerMemory.Empty();
                HttpImageRequestHandlerDisk handlerDisk = new HttpImageRequestHandlerDisk(0);
                HttpImageRequestHandlerNetwork handlerNetwork = new HttpImageRequestHandlerNetwork(false);
                return new HttpImageRequestDispatcher(handlerMemory, handlerDisk, handlerNetwork);
            }
        }

        // RefreshForce
        final class RefreshForce implements Builder {
            /**
             * Skips memory and disk reads and sends No-Cache over the network. The new bitmap
             * still replaces the memory entry.
             */
            @Override
            public HttpImageRequestDispatcher build() {
                HttpImageRequestHandlerMemory handlerMemory = new HttpImageRequestHandlerMemory.Empty();
                HttpImageRequestHandlerDisk handlerDisk = new HttpImageRequestHandlerDisk.Empty();
                HttpImageRequestHandlerNetwork handlerNetwork = new HttpImageRequestHandlerNetwork(true);
                return new HttpImageRequestDispatcher(handlerMemory, handlerDisk, handlerNetwork);
            }
        }
    }
}
