package jp.co.velralio.advop.cats.resources;

/**
 * CATS resource model; CatsClient only hands it on.
 */
public class AppliOfflineExecute {
}
