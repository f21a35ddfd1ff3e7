/*
 * Active Objects entity for the TRACE_CONFIGURATION table: a named configuration stored as
 * unlimited-length text, along with its creator and creation timestamp. Only the name column is
 * preloaded with each row. The creator is the only column without a not-null rule.
 */
package vivid.trace.ao;

import net.java.ao.Accessor;
import net.java.ao.Entity;
import net.java.ao.Mutator;
import net.java.ao.Preload;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

@Preload("N")
@Table("TRACE_CONFIGURATION")
public interface TraceConfigurationAO extends Entity {
  String TABLE_NAME = "TRACE_CONFIGURATION";
  String CONFIGURATION_COLUMN_NAME         = "C";
  String NAME_COLUMN_NAME                  = "N";
  String CREATED_BY_COLUMN_NAME            = "U";
  String CREATION_TIMESTAMP_COLUMN_NAME    = "T";

  @NotNull
  @Accessor(CONFIGURATION_COLUMN_NAME)
  @StringLength(StringLength.UNLIMITED)
  String getConfiguration();

  @Mutator(CONFIGURATION_COLUMN_NAME)
  void setConfiguration(String configuration);

  @NotNull
  @Accessor(NAME_COLUMN_NAME)
  String getName();

  @Mutator(NAME_COLUMN_NAME)
  void setName(String name);

  @Accessor(CREATED_BY_COLUMN_NAME)
  String getCreatedBy();

  @Mutator(CREATED_BY_COLUMN_NAME)
  void setCreatedBy(String createdBy);

  /**
   * A boxed Long with no mutator, so it can only be set when the row is created.
   */
  @NotNull
  @Accessor(CREATION_TIMESTAMP_COLUMN_NAME)
  Long getCreationTimestamp();
}
