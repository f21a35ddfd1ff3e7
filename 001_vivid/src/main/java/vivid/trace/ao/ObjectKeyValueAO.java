/*
 * Active Objects entity for the OKV table, holding a string value under a key for an object given
 * by type and id, indexed on those three columns. The value column is preloaded. Object type and
 * key have no mutators, while object id and value can change after creation.
 */
package vivid.trace.ao;

import net.java.ao.Accessor;
import net.java.ao.Entity;
import net.java.ao.Mutator;
import net.java.ao.Preload;
import net.java.ao.schema.Index;
import net.java.ao.schema.Indexes;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

@Indexes(@Index(name = "compositeKey", methodNames = {"getObjectType", "getObjectId", "getKey"}))
@Preload("V")
@Table("OKV")
public interface ObjectKeyValueAO extends Entity {
  String TABLE_NAME         = "OKV";
	String OBJECT_TYPE_COLUMN_NAME = "OT";
  String OBJECT_ID_COLUMN_NAME = "OI";
  String KEY_COLUMN_NAME   = "K";
  String VALUE_COLUMN_NAME = "V";

  @NotNull
  @Accessor(OBJECT_TYPE_COLUMN_NAME)
  String getObjectType();

  @NotNull
  @Accessor(OBJECT_ID_COLUMN_NAME)
  String getObjectId();

  @Mutator(OBJECT_ID_COLUMN_NAME)
  void setObjectId(String objectId);

  @NotNull
  @Accessor(KEY_COLUMN_NAME)
  String getKey();

  // Unlimited length, so values are not limited to the default string column size.
  @NotNull
  @Accessor(VALUE_COLUMN_NAME)
  @StringLength(StringLength.UNLIMITED)
  String getValue();

  @Mutator(VALUE_COLUMN_NAME)
  void setValue(String value);
}
