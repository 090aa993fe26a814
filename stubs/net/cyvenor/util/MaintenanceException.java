// Stand-in for the offer-wall SDK (an outside ad service): the offer server is under maintenance.
package net.cyvenor.util;

public class MaintenanceException extends Exception {
}
