/*
 * Active Objects entity for the MRU table: one row per object type, object id and user key, with a
 * long timestamp. The "create" index spans type, object id and user, and the "retrieval" index
 * spans type and user. Object type and id have no mutators, so only the user key and timestamp can
 * change on an existing row.
 */
package vivid.trace.ao;

import net.java.ao.Accessor;
import net.java.ao.Entity;
import net.java.ao.Mutator;
import net.java.ao.Preload;
import net.java.ao.schema.Index;
import net.java.ao.schema.Indexes;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

@Indexes({
  @Index(name = "create", methodNames = { "getObjectType", "getObjectId", "getUserKey" }),
  @Index(name = "retrieval", methodNames = { "getObjectType", "getUserKey" })
})
@Preload({"OI","T"})
@Table("MRU")
public interface MRUAO extends Entity {
  String TABLE_NAME = "MRU";
  String OBJECT_TYPE_COLUMN_NAME = "OT";
  String OBJECT_ID_COLUMN_NAME = "OI";
  String USER_KEY_COLUMN_NAME = "U";
  String TIMESTAMP_COLUMN_NAME = "T";

  @NotNull
  @Accessor(OBJECT_TYPE_COLUMN_NAME)
  String getObjectType();

  @NotNull
  @Accessor(OBJECT_ID_COLUMN_NAME)
  String getObjectId();

  @NotNull
  @Accessor(USER_KEY_COLUMN_NAME)
  String getUserKey();

  @Mutator(USER_KEY_COLUMN_NAME)
  void setUserKey(String userKey);

  @NotNull
  @Accessor(TIMESTAMP_COLUMN_NAME)
  long getTimestamp();

  @Mutator(TIMESTAMP_COLUMN_NAME)
  void setTimestamp(long timestamp);
}
