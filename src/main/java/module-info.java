/**
 * Lists the JDK platform modules this launcher module reads.
 * Exports its package, so that Swing can create MultiDragTreeUI by reflection.
 */
module patchmanager.client.launcher {
        requires java.base;
        requires java.datatransfer;
        requires java.desktop;
        requires java.logging;
        requires java.management;
        requires java.prefs;
        requires java.rmi;
        requires java.security.jgss;
        requires java.sql;
        requires java.xml;

        exports com.sollelin.client;
}
