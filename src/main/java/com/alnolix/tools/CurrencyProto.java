package com.alnolix.tools;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;
import java.util.Objects;

public final class CurrencyProto {

    private static Descriptors.Descriptor internal_static_ingenico_tools_Currency_descriptor;
    private static GeneratedMessage.FieldAccessorTable internal_static_ingenico_tools_Currency_fieldAccessorTable;

    private static Descriptors.FileDescriptor descriptor;

    private CurrencyProto() {
    }

    public static void registerAllExtensions(ExtensionRegistry registry) {

    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    static {
        String[] descriptorData = new String[]{"\n\u000eCurrency.proto\u0012\u000eingenico.tools\"\u00d8\u0001\n\bCurrency\u0012\f\n\u0004code\u0018\u0001" +
                " \u0002(\t\u0012\u000f\n\u0007numCode\u0018\u0002 \u0001(\u0005\u0012\u0014\n\tminorUnit\u0018\u0003 \u0001(\u0005:\u00012\u0012\u001d" +
                "\n\u0012minorUnitSeparator\u0018\u0004 \u0001(\t:\u0001,\u0012\u001b\n\u0011thousandSeparator\u0018\u0005" +
                " \u0001(\t:\0\u0012I\n\bposition\u0018\u0006 \u0001(\u000e2 .ingenico.tools" +
                "" +
                ".CurrencyPosition:\u0015CURRENCY_AFTER_AMOUNT\u0012\u0010\n\u0006symbol\u0018\u0007" +
                " \u0001(\t:\0" +
                "*I\n\u0010CurrencyPosition\u0012\u0019\n\u0015CURRENCY_AFTER_AMOUNT\u0010\0\u0012\u001a\n" +
                "\u0016CURRENCY_BEFORE_AMOUNT\u0010\u0001B#\n\u0012com.ingenico.toolsB\rCurrencyProto"};
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {

            public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
                CurrencyProto.descriptor = root;
                CurrencyProto.internal_static_ingenico_tools_Currency_descriptor =
                        CurrencyProto.getDescriptor().getMessageTypes().get(0);
                CurrencyProto.internal_static_ingenico_tools_Currency_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(CurrencyProto.internal_static_ingenico_tools_Currency_descriptor, new String[]{"Code", "NumCode", "MinorUnit", "MinorUnitSeparator", "ThousandSeparator", "Position", "Symbol"});
                return null;
            }

        };
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[]{}, assigner);
    }

    public interface CurrencyOrBuilder extends MessageOrBuilder {

        boolean hasCode();

        String getCode();

        ByteString getCodeBytes();

        boolean hasNumCode();

        int getNumCode();

        boolean hasMinorUnit();

        int getMinorUnit();

        boolean hasMinorUnitSeparator();

        String getMinorUnitSeparator();

        ByteString getMinorUnitSeparatorBytes();

        boolean hasThousandSeparator();

        String getThousandSeparator();

        ByteString getThousandSeparatorBytes();

        boolean hasPosition();

        CurrencyPosition getPosition();

        boolean hasSymbol();

        String getSymbol();

        ByteString getSymbolBytes();

    }

    public enum CurrencyPosition implements ProtocolMessageEnum {

        CURRENCY_AFTER_AMOUNT(0, 0),
        CURRENCY_BEFORE_AMOUNT(1, 1),;

        public static final int CURRENCY_AFTER_AMOUNT_VALUE = 0;
        public static final int CURRENCY_BEFORE_AMOUNT_VALUE = 1;

        private static Internal.EnumLiteMap<CurrencyPosition> internalValueMap =
                new Internal.EnumLiteMap<CurrencyPosition>() {
                    @Override
                    public CurrencyPosition findValueByNumber(int number) {
                        return CurrencyPosition.valueOf(number);
                    }
                };

        public final int getNumber() {
            return value;
        }

        public static CurrencyPosition valueOf(int value) {
            switch (value) {
                case 0:
                    return CURRENCY_AFTER_AMOUNT;
                case 1:
                    return CURRENCY_BEFORE_AMOUNT;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<CurrencyPosition> internalGetValueMap() {
            return internalValueMap;
        }

        public final Descriptors.EnumValueDescriptor getValueDescriptor() {
            return getDescriptor().getValues().get(index);
        }

        public final Descriptors.EnumDescriptor getDescriptorForType() {
            return getDescriptor();
        }

        public static final Descriptors.EnumDescriptor getDescriptor() {
            return CurrencyProto.getDescriptor().getEnumTypes().get(0);
        }

        private static final CurrencyPosition[] VALUES = values();

        public static CurrencyPosition valueOf(Descriptors.EnumValueDescriptor desc) {
            if (desc.getType() != getDescriptor()) {
                throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
            }
            return VALUES[desc.getIndex()];
        }

        private final int index;
        private final int value;

        private CurrencyPosition(int index, int value) {
            this.index = index;
            this.value = value;
        }
    }

    public static final class Currency extends GeneratedMessage implements CurrencyOrBuilder {

        public static Parser<Currency> PARSER = new AbstractParser<Currency>() {
            @Override
            public Currency parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new Currency(input, extensionRegistry);
            }
        };

        public static Currency getDefaultInstance() {
            return defaultInstance;
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        @Override
        public Currency getDefaultInstanceForType() {
            return defaultInstance;
        }

        private Currency(GeneratedMessage.Builder<?> builder) {
            super(builder);
            this.unknownFields = builder.getUnknownFields();
        }

        private Currency(boolean noInit) {
            this.unknownFields = UnknownFieldSet.getDefaultInstance();
        }

        private static final long serialVersionUID = 0L;

        private Currency(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            initFields();
            boolean done = false;
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            try {
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        default:
                            if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        case 10:
                            this.bitField0_ |= 1;
                            this.code_ = input.readBytes();
                            break;
                        case 16:
                            this.bitField0_ |= 2;
                            this.numCode_ = input.readInt32();
                            break;
                        case 24:
                            this.bitField0_ |= 4;
                            this.minorUnit_ = input.readInt32();
                            break;
                        case 34:
                            this.bitField0_ |= 8;
                            this.minorUnitSeparator_ = input.readBytes();
                            break;
                        case 42:
                            this.bitField0_ |= 16;
                            this.thousandSeparator_ = input.readBytes();
                            break;
                        case 48:
                            int rawValue = input.readEnum();
                            CurrencyPosition value = CurrencyPosition.valueOf(rawValue);
                            if (value == null) {
                                unknownFields.mergeVarintField(6, rawValue);
                                break;
                            } else {
                                this.bitField0_ |= 32;
                                this.position_ = value;
                                break;
                            }
                        case 58:
                            this.bitField0_ |= 64;
                            this.symbol_ = input.readBytes();
                            break;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
            } finally {
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return CurrencyProto.internal_static_ingenico_tools_Currency_descriptor;
        }

        protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
            return CurrencyProto.internal_static_ingenico_tools_Currency_fieldAccessorTable.ensureFieldAccessorsInitialized(
                    Currency.class, Currency.Builder.class);
        }

        public static Currency parseFrom(CodedInputStream input) throws IOException {
            return PARSER.parseFrom(input);
        }

        public static Currency parseFrom(InputStream input) throws IOException {
            return PARSER.parseFrom(input);
        }

        public static Currency parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        public static Currency parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        public static Currency parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static Currency parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static Currency parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static Currency parseDelimitedFrom(InputStream input) throws IOException {
            return PARSER.parseDelimitedFrom(input);
        }

        public static Currency parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return PARSER.parseDelimitedFrom(input, extensionRegistry);
        }

        public Parser<Currency> getParserForType() {
            return PARSER;
        }

        public static Currency.Builder newBuilder() {
            return Currency.Builder.create();
        }

        public static Currency.Builder newBuilder(Currency prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        public static Currency parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        @Override
        public Currency.Builder newBuilderForType() {
            return newBuilder();
        }

        @Override
        protected Currency.Builder newBuilderForType(GeneratedMessage.BuilderParent parent) {
            return new Currency.Builder(parent);
        }

        @Override
        public Currency.Builder toBuilder() {
            return newBuilder(this);
        }

        public static final int CODE_FIELD_NUMBER = 1;
        public static final int NUMCODE_FIELD_NUMBER = 2;
        public static final int MINORUNIT_FIELD_NUMBER = 3;
        public static final int MINORUNITSEPARATOR_FIELD_NUMBER = 4;
        public static final int THOUSANDSEPARATOR_FIELD_NUMBER = 5;
        public static final int POSITION_FIELD_NUMBER = 6;
        public static final int SYMBOL_FIELD_NUMBER = 7;
        private static final Currency defaultInstance;

        private final UnknownFieldSet unknownFields;
        private int bitField0_;
        private Object code_;
        private int numCode_;
        private int minorUnit_;
        private Object minorUnitSeparator_;
        private Object thousandSeparator_;
        private CurrencyPosition position_;
        private Object symbol_;
        private byte memoizedIsInitialized = -1;
        private int memoizedSerializedSize = -1;

        @Override
        public boolean hasCode() {
            return (this.bitField0_ & 1) == 1;
        }

        @Override
        public String getCode() {
            Object ref = this.code_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    this.code_ = s;
                }

                return s;
            }
        }

        @Override
        public ByteString getCodeBytes() {
            Object ref = this.code_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.code_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        @Override
        public boolean hasNumCode() {
            return (this.bitField0_ & 2) == 2;
        }

        @Override
        public int getNumCode() {
            return this.numCode_;
        }

        @Override
        public boolean hasMinorUnit() {
            return (this.bitField0_ & 4) == 4;
        }

        @Override
        public int getMinorUnit() {
            return this.minorUnit_;
        }

        @Override
        public boolean hasMinorUnitSeparator() {
            return (this.bitField0_ & 8) == 8;
        }

        @Override
        public String getMinorUnitSeparator() {
            Object ref = this.minorUnitSeparator_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    this.minorUnitSeparator_ = s;
                }

                return s;
            }
        }

        @Override
        public ByteString getMinorUnitSeparatorBytes() {
            Object ref = this.minorUnitSeparator_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.minorUnitSeparator_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        @Override
        public boolean hasThousandSeparator() {
            return (this.bitField0_ & 16) == 16;
        }

        @Override
        public String getThousandSeparator() {
            Object ref = this.thousandSeparator_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    this.thousandSeparator_ = s;
                }

                return s;
            }
        }

        @Override
        public ByteString getThousandSeparatorBytes() {
            Object ref = this.thousandSeparator_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.thousandSeparator_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        @Override
        public boolean hasPosition() {
            return (this.bitField0_ & 32) == 32;
        }

        @Override
        public CurrencyPosition getPosition() {
            return this.position_;
        }

        @Override
        public boolean hasSymbol() {
            return (this.bitField0_ & 64) == 64;
        }

        @Override
        public String getSymbol() {
            Object ref = this.symbol_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    this.symbol_ = s;
                }

                return s;
            }
        }

        @Override
        public ByteString getSymbolBytes() {
            Object ref = this.symbol_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.symbol_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        private void initFields() {
            this.code_ = "";
            this.numCode_ = 0;
            this.minorUnit_ = 2;
            this.minorUnitSeparator_ = ",";
            this.thousandSeparator_ = "";
            this.position_ = CurrencyPosition.CURRENCY_AFTER_AMOUNT;
            this.symbol_ = "";
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized != -1) {
                return isInitialized == 1;
            } else if (!this.hasCode()) {
                this.memoizedIsInitialized = 0;
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            this.getSerializedSize();
            if ((this.bitField0_ & 1) == 1) {
                output.writeBytes(1, this.getCodeBytes());
            }

            if ((this.bitField0_ & 2) == 2) {
                output.writeInt32(2, this.numCode_);
            }

            if ((this.bitField0_ & 4) == 4) {
                output.writeInt32(3, this.minorUnit_);
            }

            if ((this.bitField0_ & 8) == 8) {
                output.writeBytes(4, this.getMinorUnitSeparatorBytes());
            }

            if ((this.bitField0_ & 16) == 16) {
                output.writeBytes(5, this.getThousandSeparatorBytes());
            }

            if ((this.bitField0_ & 32) == 32) {
                output.writeEnum(6, this.position_.getNumber());
            }

            if ((this.bitField0_ & 64) == 64) {
                output.writeBytes(7, this.getSymbolBytes());
            }

            this.getUnknownFields().writeTo(output);
        }

        public int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;
                if ((this.bitField0_ & 1) == 1) {
                    size += CodedOutputStream.computeBytesSize(1, this.getCodeBytes());
                }

                if ((this.bitField0_ & 2) == 2) {
                    size += CodedOutputStream.computeInt32Size(2, this.numCode_);
                }

                if ((this.bitField0_ & 4) == 4) {
                    size += CodedOutputStream.computeInt32Size(3, this.minorUnit_);
                }

                if ((this.bitField0_ & 8) == 8) {
                    size += CodedOutputStream.computeBytesSize(4, this.getMinorUnitSeparatorBytes());
                }

                if ((this.bitField0_ & 16) == 16) {
                    size += CodedOutputStream.computeBytesSize(5, this.getThousandSeparatorBytes());
                }

                if ((this.bitField0_ & 32) == 32) {
                    size += CodedOutputStream.computeEnumSize(6, this.position_.getNumber());
                }

                if ((this.bitField0_ & 64) == 64) {
                    size += CodedOutputStream.computeBytesSize(7, this.getSymbolBytes());
                }

                size += this.getUnknownFields().getSerializedSize();
                this.memoizedSerializedSize = size;
                return size;
            }
        }

        @Override
        protected Object writeReplace() throws ObjectStreamException {
            return super.writeReplace();
        }

        static {
            defaultInstance = new Currency(true);
            defaultInstance.initFields();
        }



        public static final class Builder extends GeneratedMessage.Builder<Currency.Builder> implements CurrencyOrBuilder {
            private int bitField0_;
            private Object code_;
            private int numCode_;
            private int minorUnit_;
            private Object minorUnitSeparator_;
            private Object thousandSeparator_;
            private CurrencyPosition position_;
            private Object symbol_;

            public static final Descriptors.Descriptor getDescriptor() {
                return CurrencyProto.internal_static_ingenico_tools_Currency_descriptor;
            }

            protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
                return CurrencyProto.internal_static_ingenico_tools_Currency_fieldAccessorTable.ensureFieldAccessorsInitialized(Currency.class, Currency.Builder.class);
            }

            private Builder() {
                this.code_ = "";
                this.numCode_ = 0;
                this.minorUnit_ = 2;
                this.minorUnitSeparator_ = ",";
                this.thousandSeparator_ = "";
                this.position_ = CurrencyPosition.CURRENCY_AFTER_AMOUNT;
                this.symbol_ = "";
                this.maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessage.BuilderParent parent) {
                super(parent);
                this.code_ = "";
                this.numCode_ = 0;
                this.minorUnit_ = 2;
                this.minorUnitSeparator_ = ",";
                this.thousandSeparator_ = "";
                this.position_ = CurrencyPosition.CURRENCY_AFTER_AMOUNT;
                this.symbol_ = "";
                this.maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (Currency.alwaysUseFieldBuilders) {
                    // noop
                }

            }

            private static Currency.Builder create() {
                return new Currency.Builder();
            }

            @Override
            public Currency.Builder clear() {
                super.clear();
                this.code_ = "";
                this.bitField0_ &= -2;
                this.numCode_ = 0;
                this.bitField0_ &= -3;
                this.minorUnit_ = 2;
                this.bitField0_ &= -5;
                this.minorUnitSeparator_ = ",";
                this.bitField0_ &= -9;
                this.thousandSeparator_ = "";
                this.bitField0_ &= -17;
                this.position_ = CurrencyPosition.CURRENCY_AFTER_AMOUNT;
                this.bitField0_ &= -33;
                this.symbol_ = "";
                this.bitField0_ &= -65;
                return this;
            }

            @Override
            public Currency.Builder clone() {
                return create().mergeFrom(this.buildPartial());
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return CurrencyProto.internal_static_ingenico_tools_Currency_descriptor;
            }

            @Override
            public Currency getDefaultInstanceForType() {
                return Currency.getDefaultInstance();
            }

            @Override
            public Currency build() {
                Currency result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw Builder.newUninitializedMessageException(result);
                } else {
                    return result;
                }
            }

            @Override
            public Currency buildPartial() {
                Currency result = new Currency(this);
                int from_bitField0_ = this.bitField0_;
                int to_bitField0_ = 0;
                if ((from_bitField0_ & 1) == 1) {
                    to_bitField0_ |= 1;
                }

                result.code_ = this.code_;
                if ((from_bitField0_ & 2) == 2) {
                    to_bitField0_ |= 2;
                }

                result.numCode_ = this.numCode_;
                if ((from_bitField0_ & 4) == 4) {
                    to_bitField0_ |= 4;
                }

                result.minorUnit_ = this.minorUnit_;
                if ((from_bitField0_ & 8) == 8) {
                    to_bitField0_ |= 8;
                }

                result.minorUnitSeparator_ = this.minorUnitSeparator_;
                if ((from_bitField0_ & 16) == 16) {
                    to_bitField0_ |= 16;
                }

                result.thousandSeparator_ = this.thousandSeparator_;
                if ((from_bitField0_ & 32) == 32) {
                    to_bitField0_ |= 32;
                }

                result.position_ = this.position_;
                if ((from_bitField0_ & 64) == 64) {
                    to_bitField0_ |= 64;
                }

                result.symbol_ = this.symbol_;
                result.bitField0_ = to_bitField0_;
                this.onBuilt();
                return result;
            }

            @Override
            public Currency.Builder mergeFrom(Message other) {
                if (other instanceof Currency) {
                    return this.mergeFrom((Currency) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public Currency.Builder mergeFrom(Currency other) {
                if (other == Currency.getDefaultInstance()) {
                    return this;
                } else {
                    if (other.hasCode()) {
                        this.bitField0_ |= 1;
                        this.code_ = other.code_;
                        this.onChanged();
                    }

                    if (other.hasNumCode()) {
                        this.setNumCode(other.getNumCode());
                    }

                    if (other.hasMinorUnit()) {
                        this.setMinorUnit(other.getMinorUnit());
                    }

                    if (other.hasMinorUnitSeparator()) {
                        this.bitField0_ |= 8;
                        this.minorUnitSeparator_ = other.minorUnitSeparator_;
                        this.onChanged();
                    }

                    if (other.hasThousandSeparator()) {
                        this.bitField0_ |= 16;
                        this.thousandSeparator_ = other.thousandSeparator_;
                        this.onChanged();
                    }

                    if (other.hasPosition()) {
                        this.setPosition(other.getPosition());
                    }

                    if (other.hasSymbol()) {
                        this.bitField0_ |= 64;
                        this.symbol_ = other.symbol_;
                        this.onChanged();
                    }

                    this.mergeUnknownFields(other.getUnknownFields());
                    return this;
                }
            }

            public final boolean isInitialized() {
                return this.hasCode();
            }

            @Override
            public Currency.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                Currency parsedMessage = null;

                try {
                    parsedMessage = Currency.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (Currency) e.getUnfinishedMessage();
                    throw e;
                } finally {
                    if (parsedMessage != null) {
                        this.mergeFrom(parsedMessage);
                    }

                }

                return this;
            }

            @Override
            public boolean hasCode() {
                return (this.bitField0_ & 1) == 1;
            }

            @Override
            public String getCode() {
                Object ref = this.code_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    this.code_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            @Override
            public ByteString getCodeBytes() {
                Object ref = this.code_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    this.code_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public Currency.Builder setCode(String value) {
                Objects.requireNonNull(value);
                this.bitField0_ |= 1;
                this.code_ = value;
                this.onChanged();
                return this;
            }

            public Currency.Builder clearCode() {
                this.bitField0_ &= -2;
                this.code_ = Currency.getDefaultInstance().getCode();
                this.onChanged();
                return this;
            }

            public Currency.Builder setCodeBytes(ByteString value) {
                Objects.requireNonNull(value);
                this.bitField0_ |= 1;
                this.code_ = value;
                this.onChanged();
                return this;
            }

            @Override
            public boolean hasNumCode() {
                return (this.bitField0_ & 2) == 2;
            }

            @Override
            public int getNumCode() {
                return this.numCode_;
            }

            public Currency.Builder setNumCode(int value) {
                this.bitField0_ |= 2;
                this.numCode_ = value;
                this.onChanged();
                return this;
            }

            public Currency.Builder clearNumCode() {
                this.bitField0_ &= -3;
                this.numCode_ = 0;
                this.onChanged();
                return this;
            }

            @Override
            public boolean hasMinorUnit() {
                return (this.bitField0_ & 4) == 4;
            }

            @Override
            public int getMinorUnit() {
                return this.minorUnit_;
            }

            public Currency.Builder setMinorUnit(int value) {
                this.bitField0_ |= 4;
                this.minorUnit_ = value;
                this.onChanged();
                return this;
            }

            public Currency.Builder clearMinorUnit() {
                this.bitField0_ &= -5;
                this.minorUnit_ = 2;
                this.onChanged();
                return this;
            }

            @Override
            public boolean hasMinorUnitSeparator() {
                return (this.bitField0_ & 8) == 8;
            }

            @Override
            public String getMinorUnitSeparator() {
                Object ref = this.minorUnitSeparator_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    this.minorUnitSeparator_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            @Override
            public ByteString getMinorUnitSeparatorBytes() {
                Object ref = this.minorUnitSeparator_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    this.minorUnitSeparator_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public Currency.Builder setMinorUnitSeparator(String value) {
                Objects.requireNonNull(value);
                this.bitField0_ |= 8;
                this.minorUnitSeparator_ = value;
                this.onChanged();
                return this;
            }

            public Currency.Builder clearMinorUnitSeparator() {
                this.bitField0_ &= -9;
                this.minorUnitSeparator_ = Currency.getDefaultInstance().getMinorUnitSeparator();
                this.onChanged();
                return this;
            }

            public Currency.Builder setMinorUnitSeparatorBytes(ByteString value) {
                Objects.requireNonNull(value);
                this.bitField0_ |= 8;
                this.minorUnitSeparator_ = value;
                this.onChanged();
                return this;
            }

            @Override
            public boolean hasThousandSeparator() {
                return (this.bitField0_ & 16) == 16;
            }

            @Override
            public String getThousandSeparator() {
                Object ref = this.thousandSeparator_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    this.thousandSeparator_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            @Override
            public ByteString getThousandSeparatorBytes() {
                Object ref = this.thousandSeparator_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    this.thousandSeparator_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public Currency.Builder setThousandSeparator(String value) {
                Objects.requireNonNull(value);
                this.bitField0_ |= 16;
                this.thousandSeparator_ = value;
                this.onChanged();
                return this;
            }

            public Currency.Builder clearThousandSeparator() {
                this.bitField0_ &= -17;
                this.thousandSeparator_ = Currency.getDefaultInstance().getThousandSeparator();
                this.onChanged();
                return this;
            }

            public Currency.Builder setThousandSeparatorBytes(ByteString value) {
                Objects.requireNonNull(value);
                this.bitField0_ |= 16;
                this.thousandSeparator_ = value;
                this.onChanged();
                return this;
            }

            @Override
            public boolean hasPosition() {
                return (this.bitField0_ & 32) == 32;
            }

            @Override
            public CurrencyPosition getPosition() {
                return this.position_;
            }

            public Currency.Builder setPosition(CurrencyPosition value) {
                Objects.requireNonNull(value);
                this.bitField0_ |= 32;
                this.position_ = value;
                this.onChanged();
                return this;
            }

            public Currency.Builder clearPosition() {
                this.bitField0_ &= -33;
                this.position_ = CurrencyPosition.CURRENCY_AFTER_AMOUNT;
                this.onChanged();
                return this;
            }

            @Override
            public boolean hasSymbol() {
                return (this.bitField0_ & 64) == 64;
            }

            @Override
            public String getSymbol() {
                Object ref = this.symbol_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    this.symbol_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            @Override
            public ByteString getSymbolBytes() {
                Object ref = this.symbol_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    this.symbol_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public Currency.Builder setSymbol(String value) {
                Objects.requireNonNull(value);
                this.bitField0_ |= 64;
                this.symbol_ = value;
                this.onChanged();
                return this;
            }

            public Currency.Builder clearSymbol() {
                this.bitField0_ &= -65;
                this.symbol_ = Currency.getDefaultInstance().getSymbol();
                this.onChanged();
                return this;
            }

            public Currency.Builder setSymbolBytes(ByteString value) {
                Objects.requireNonNull(value);
                this.bitField0_ |= 64;
                this.symbol_ = value;
                this.onChanged();
                return this;
            }
        }
    }
}
