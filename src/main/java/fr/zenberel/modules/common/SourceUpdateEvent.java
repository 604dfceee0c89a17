/*
 * Event naming a Source by id and module key, built from the Source itself or from the two values
 * given directly.
 */
package fr.zenberel.modules.common;

import fr.zenberel.modules.common.config.Source;

public class SourceUpdateEvent {

  public final long sourceId;

  public final String moduleKey;

  public SourceUpdateEvent(Source source) {
    sourceId = source.getId();
    moduleKey = source.getFactory().getKey();
  }

  public SourceUpdateEvent(long sourceId, String moduleKey) {
    this.sourceId = sourceId;
    this.moduleKey = moduleKey;
  }
}
