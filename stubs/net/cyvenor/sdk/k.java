// Stand-in for the offer-wall SDK's reward callback (an outside ad service, obfuscated name): the
// app's implementation is named in the manifest meta-data "net.cyvenor.sdk.receiver".
package net.cyvenor.sdk;

public interface k {
    boolean retrieve(int amount, l history);

    boolean finalizeOnError(l schedule);
}
