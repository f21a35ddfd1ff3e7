package vivid.trace.ifc.system;

import vivid.trace.ifc.Collector;

/**
 * Base for collectors that write one system field of an issue into attributes, keyed by the
 * field's id. The id is also the i18n key of the field's name.
 */
public abstract class SystemFieldCollector implements Collector {

  private final String id;

  protected SystemFieldCollector(String id) {
    this.id = id;
  }

  public String id() {
    return id;
  }

  public String i18nKey() {
    return id;
  }
}
