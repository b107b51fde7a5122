/*
 * Holds the protobuf file descriptor for the `driver` package, plus one message descriptor and one
 * reflection accessor table per message type. The static initializer parses the embedded
 * serialized descriptor into a `FileDescriptor`. It then pulls each top-level message out by
 * position and pairs it with a `FieldAccessorTable` built from camel-case field names. The message
 * classes of the package read these package-private fields, so all of them must be filled before
 * any message is used. Java class initialization provides that ordering because every assignment
 * happens inside the single static block.
 */
package cn.talnezo.sdk.driver.grpc;

/**
 * The class is final with a private constructor, so it is only a holder of static state and never
 * instantiated or subclassed.
 */
public final class GrpcDriverDriver {
  private GrpcDriverDriver() {}
  /**
   * Registers nothing: the body is empty, so passing any registry, including null, leaves it
   * unchanged and the call has no effect.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }

  /**
   * `ExtensionRegistry` is a subclass of `ExtensionRegistryLite`, so the cast always succeeds. The
   * explicit cast selects the Lite overload instead of recursing into this method.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
    // Delegation keeps both overloads behaving the same, so a registry passed here ends up exactly
    // as unchanged as one passed to the Lite version.
    registerAllExtensions(
        (com.google.protobuf.ExtensionRegistryLite) registry);
  }
  /**
   * Each descriptor and accessor-table pair below is assigned exactly once in the static block and
   * never reassigned afterwards. Message classes use the descriptor for reflection and the table
   * for field access by descriptor.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_driver_UpdateRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_driver_UpdateRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_driver_CreateRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_driver_CreateRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_driver_Response_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_driver_Response_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_driver_HealthCheckRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_driver_HealthCheckRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_driver_HealthCheckResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_driver_HealthCheckResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_driver_Request_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_driver_Request_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_driver_SchemaRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_driver_SchemaRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_driver_SchemaResult_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_driver_SchemaResult_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_driver_StartRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_driver_StartRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_driver_StartResult_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_driver_StartResult_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_driver_RunRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_driver_RunRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_driver_RunResult_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_driver_RunResult_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_driver_BatchRunRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_driver_BatchRunRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_driver_BatchRunResult_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_driver_BatchRunResult_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_driver_Debug_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_driver_Debug_fieldAccessorTable;

  /**
   * Returns the parsed file descriptor. The static block itself calls this after `descriptor` is
   * assigned, so those lookups see a non-null value; outside callers trigger class initialization
   * first and likewise get the built descriptor.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * Written only by the static initializer; no other code in this class assigns it.
   */
  private static  com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // These chunks are the serialized descriptor as binary protobuf written in string literals,
    // where each escape stands for a raw byte. The runtime joins the chunks before parsing, so
    // their split points do not matter, but every byte must stay exact or parsing fails.
    String[] descriptorData = {
      "\n\'src/main/proto/grpc_driver_driver.prot" +
      "o\022\006driver\")\n\rUpdateRequest\022\n\n\002id\030\001 \001(\t\022" +
      "\f\n\004data\030\002 \001(\f\"\035\n\rCreateRequest\022\f\n\004data\030\001" +
      " \001(\f\"V\n\010Response\022\016\n\006status\030\001 \001(\b\022\014\n\004code" +
      "\030\002 \001(\005\022\f\n\004info\030\003 \001(\t\022\016\n\006detail\030\004 \001(\t\022\016\n\006" +
      "result\030\005 \001(\f\"%\n\022HealthCheckRequest\022\017\n\007se" +
      "rvice\030\001 \001(\t\"\241\001\n\023HealthCheckResponse\0229\n\006" +
      "status\030\001 \001(\0162).driver.HealthCheckRespons" +
      "e.ServingStatus\"O\n\rServingStatus\022\013\n\007UNKN" +
      "OWN\020\000\022\013\n\007SERVING\020\001\022\017\n\013NOT_SERVING\020\002\022\023\n\017" +
      "SERVICE_UNKNOWN\020\003\"(\n\007Request\022\017\n\007project\030" +
      "\001 \001(\t\022\f\n\004data\030\004 \001(\f\" \n\rSchemaRequest\022\017\n\007" +
      "request\030\001 \001(\t\"0\n\014SchemaResult\022\017\n\007request" +
      "\030\001 \001(\t\022\017\n\007message\030\002 \001(\f\"/\n\014StartRequest\022" +
      "\017\n\007request\030\001 \001(\t\022\016\n\006config\030\002 \001(\f\"/\n\013Star" +
      "tResult\022\017\n\007request\030\001 \001(\t\022\017\n\007message\030\002 \001(\f" +
      "\"]\n\nRunRequest\022\017\n\007request\030\001 \001(\t\022\017\n\007table" +
      "Id\030\002 \001(\t\022\n\n\002id\030\003 \001(\t\022\020\n\010serialNo\030\004 \001(\t\022\017" +
      "\n\007command\030\005 \001(\f\"-\n\tRunResult\022\017\n\007request\030" +
      "\001 \001(\t\022\017\n\007message\030\002 \001(\f\"b\n\017BatchRunRequest" +
      "\022\017\n\007request\030\001 \001(\t\022\017\n\007tableId\030\002 \001(\t\022\n\n\002id\030" +
      "\003 \003(\t\022\020\n\010serialNo\030\004 \001(\t\022\017\n\007command\030\005 \001(\f\"" +
      "2\n\016BatchRunResult\022\017\n\007request\030\001 \001(\t\022\017\n\007me" +
      "ssage\030\002 \001(\f\"&\n\005Debug\022\017\n\007request\030\001 \001(\t\022\014\n" +
      "\004data\030\002 \001(\f2\341\005\n\rDriverService\022H\n\013HealthC" +
      "heck\022\032.driver.HealthCheckRequest\032\033.drive" +
      "r.HealthCheckResponse\"\000\022,\n\005Event\022\017.drive" +
      "r.Request\032\020.driver.Response\"\000\0221\n\nCommand" +
      "Log\022\017.driver.Request\032\020.driver.Response\"\000" +
      "\0226\n\017UpdateTableData\022\017.driver.Request\032\020.d" +
      "river.Response\"\000\022A\n\014SchemaStream\022\024.driver" +
      ".SchemaResult\032\025.driver.SchemaRequest\"\000(\001" +
      "0\001\022>\n\013StartStream\022\023.driver.StartResult\032\024" +
      ".driver.StartRequest\"\000(\0010\001\0228\n\tRunStream\022" +
      "\021.driver.RunResult\032\022.driver.RunRequest\"\000(" +
      "\0010\001\022=\n\016WriteTagStream\022\021.driver.RunResult" +
      "\032\022.driver.RunRequest\"\000(\0010\001\022G\n\016BatchRunSt" +
      "ream\022\026.driver.BatchRunResult\032\027.driver.Ba" +
      "tchRunRequest\"\000(\0010\001\0221\n\013DebugStream\022\r.dri" +
      "ver.Debug\032\r.driver.Debug\"\000(\0010\001\0229\n\014BatchC" +
      "ommand\022\025.driver.CreateRequest\032\020.driver.Re" +
      "sponse\"\000\022:\n\rChangeCommand\022\025.driver.Update" +
      "Request\032\020.driver.Response\"\000B-\n\031cn.airio" +
      "t.sdk.driver.grpcP\001Z\010./;proto\210\001\000\240\001\001b\006pr" +
      "oto3"
    };
    // An empty dependency array means the descriptor is resolved without other files. If the bytes
    // cannot be parsed or resolved, the exception escapes the static block and Java reports it as
    // `ExceptionInInitializerError`, leaving the class unusable.
    descriptor = com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
        });
    // `getMessageTypes()` lists top-level messages in declaration order, so positions 0 to 14 must
    // match the order inside the serialized data. A shifted index would pair a message class with
    // another message's fields.
    internal_static_driver_UpdateRequest_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // The runtime matches the camel-case names to the descriptor's fields by position and uses
    // them to find the accessor methods on the message class. This table therefore expects two
    // fields in the order `Id`, `Data`.
    internal_static_driver_UpdateRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_driver_UpdateRequest_descriptor,
        new String[] { "Id", "Data", });
    internal_static_driver_CreateRequest_descriptor =
      getDescriptor().getMessageTypes().get(1);
    // A single name, so this table resolves accessors for exactly one field.
    internal_static_driver_CreateRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_driver_CreateRequest_descriptor,
        new String[] { "Data", });
    internal_static_driver_Response_descriptor =
      getDescriptor().getMessageTypes().get(2);
    // Five names in field order; the second field's accessors are looked up as `getCode`/`setCode`
    // style methods from the name `Code`.
    internal_static_driver_Response_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_driver_Response_descriptor,
        new String[] { "Status", "Code", "Info", "Detail", "Result", });
    internal_static_driver_HealthCheckRequest_descriptor =
      getDescriptor().getMessageTypes().get(3);
    // One field, `Service`, at position 3 of the message list.
    internal_static_driver_HealthCheckRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_driver_HealthCheckRequest_descriptor,
        new String[] { "Service", });
    // Only `Status` is listed because accessor tables cover fields; the nested enum type used by
    // that field is reached through the descriptor, not through this table.
    internal_static_driver_HealthCheckResponse_descriptor =
      getDescriptor().getMessageTypes().get(4);
    // `Status` here is independent of the `Status` entry in the `Response` table, because each
    // table resolves names against its own message class.
    internal_static_driver_HealthCheckResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_driver_HealthCheckResponse_descriptor,
        new String[] { "Status", });
    internal_static_driver_Request_descriptor =
      getDescriptor().getMessageTypes().get(5);
    // `Project` and `Data` map to the message's two fields by position.
    internal_static_driver_Request_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_driver_Request_descriptor,
        new String[] { "Project", "Data", });
    internal_static_driver_SchemaRequest_descriptor =
      getDescriptor().getMessageTypes().get(6);
    // Positions 6 through 13 alternate request and result messages, and each table must follow its
    // own message's field order.
    internal_static_driver_SchemaRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_driver_SchemaRequest_descriptor,
        new String[] { "Request", });
    internal_static_driver_SchemaResult_descriptor =
      getDescriptor().getMessageTypes().get(7);
    // Two names; the same `Request`/`Message` pair recurs in several tables, and the per-class
    // lookup keeps them from clashing.
    internal_static_driver_SchemaResult_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_driver_SchemaResult_descriptor,
        new String[] { "Request", "Message", });
    internal_static_driver_StartRequest_descriptor =
      getDescriptor().getMessageTypes().get(8);
    // `Config` is the second field, after `Request`.
    internal_static_driver_StartRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_driver_StartRequest_descriptor,
        new String[] { "Request", "Config", });
    internal_static_driver_StartResult_descriptor =
      getDescriptor().getMessageTypes().get(9);
    // Same two names as the table at position 7, applied to the message at position 9.
    internal_static_driver_StartResult_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_driver_StartResult_descriptor,
        new String[] { "Request", "Message", });
    internal_static_driver_RunRequest_descriptor =
      getDescriptor().getMessageTypes().get(10);
    // Five names in order `Request`, `TableId`, `Id`, `SerialNo`, `Command`. For example, position
    // 3 (`SerialNo`) must be the message's fourth field, or reflective reads return the wrong
    // value.
    internal_static_driver_RunRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_driver_RunRequest_descriptor,
        new String[] { "Request", "TableId", "Id", "SerialNo", "Command", });
    internal_static_driver_RunResult_descriptor =
      getDescriptor().getMessageTypes().get(11);
    // Position 11 takes the two-field pair again.
    internal_static_driver_RunResult_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_driver_RunResult_descriptor,
        new String[] { "Request", "Message", });
    internal_static_driver_BatchRunRequest_descriptor =
      getDescriptor().getMessageTypes().get(12);
    // This table uses the same five names as the one at position 10 but binds them to a different
    // message class and descriptor, so the two never share accessors.
    internal_static_driver_BatchRunRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_driver_BatchRunRequest_descriptor,
        new String[] { "Request", "TableId", "Id", "SerialNo", "Command", });
    internal_static_driver_BatchRunResult_descriptor =
      getDescriptor().getMessageTypes().get(13);
    // Two names for the message at position 13.
    internal_static_driver_BatchRunResult_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_driver_BatchRunResult_descriptor,
        new String[] { "Request", "Message", });
    // Position 14 is the last lookup, giving 15 message types in all. Adding a message to the
    // serialized data without a matching descriptor and table here leaves it without a field
    // accessor table.
    internal_static_driver_Debug_descriptor =
      getDescriptor().getMessageTypes().get(14);
    // This is the final assignment of the static block, so all accessor tables exist before any
    // message class reads them.
    internal_static_driver_Debug_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_driver_Debug_descriptor,
        new String[] { "Request", "Data", });
  }
}
