/*
 * Reads length-prefixed packets from a stream and turns their contents into calls on table-list
 * and table sessions. The static readPacket collects one packet's bytes and decrypts them once the
 * session's ciphers are ready. setData loads bytes into the shared packetReader, so it must run
 * before parseTableListSession or parseGameSession. Those two read a tag byte and a sequence
 * number, then dispatch to helpers that walk count-prefixed key/value lists through ProtocolParser
 * and pass the results to session callbacks. Each helper reads or skips every value it meets,
 * which keeps the shared reader aligned for the next key.
 */
package com.soldazo.mobile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Parses incoming packet with passed packetReader.
 * Handles packet in the way depending on type of session.
 */
final class PacketParser {
    private static final Logger log = new Logger("Parser");

    /**
     * Read position in the current packet. It is null until setData runs, and each parse method
     * moves it forward as it consumes values, so the parsers must be called in the packet's field
     * order.
     */
    private ByteReader packetReader = null;

    /**
     * Replaces the reader with one over the buffer's current bytes, so any unread data left from
     * the previous packet is dropped.
     */
    final void setData(ByteArrayOutputStream buffer) {
        final byte[] result = buffer.toByteArray();
        // Init data reader
        packetReader = new ByteReader(result);
    }

    /**
     * Returns one packet body: a 4-byte length header followed by that many bytes, decrypted when
     * the session's ciphers are ready. Any IOException becomes a GameException carrying the same
     * message.
     */
    static public byte[] readPacket(InputStream is, CipherSession session) throws GameException {
        try {
            // Read packet length
            byte[] sizeBuffer = new byte[4];

            int packageLength = 0;

            // The header may come in more than one read
            int headerRead = 0;
            // InputStream.read may return fewer bytes than asked for, so this keeps reading until
            // all four header bytes are in. A return of 0 or -1 ends the attempt with an error.
            while (headerRead < 4) {
                final int read = is.read(sizeBuffer, headerRead, 4 - headerRead);
                if (read <= 0)
                    throw new GameException("Could not read package length");
                headerRead += read;
            }

            ByteReader sizeReader = new ByteReader(sizeBuffer);
            // The header is decoded with the same ByteReader.readInt that is used for packet
            // fields.
            packageLength = sizeReader.readInt();

            // A negative length is rejected here. A zero length gives an empty buffer and skips
            // the read loop entirely.
            if (packageLength < 0)
                throw new GameException("Invalid package length: " + packageLength);

            // The buffer grows as data arrives, up to the announced length
            byte[] packetBuffer = new byte[Math.min(packageLength, 4096)];

            // Counts short reads. After ten of them the loop gives up, even if more data is still
            // expected.
            int additionalReadingAttempt = 0;
            int readSoFar = 0;
            // The post-increment runs on every check, so at most ten iterations can end in a short
            // read. For example, a 100-byte packet that arrives as reads of 5 bytes stops after
            // ten reads at 50 bytes and fails below.
            while ((packageLength != readSoFar) && (10 > additionalReadingAttempt++)) {
                // When the buffer is full but more data is announced, the buffer doubles, capped
                // at the announced length. For 10000 bytes it goes 4096, 8192, then 10000.
                if (readSoFar == packetBuffer.length) {
                    // The long arithmetic keeps the doubling from overflowing an int before the
                    // cap is applied.
                    byte[] larger = new byte[(int) Math.min((long) packageLength, 2L * packetBuffer.length)];
                    System.arraycopy(packetBuffer, 0, larger, 0, readSoFar);
                    packetBuffer = larger;
                }
                final int requested = packetBuffer.length - readSoFar;
                final int read = is.read(packetBuffer, readSoFar, requested);
                // The stream has ended: the packet is incomplete
                if (read < 0)
                    break;
                readSoFar += read;
                // A read that filled the current buffer is not a short read
                if (read == requested && readSoFar != packageLength)
                    additionalReadingAttempt--;
            }

            // Reached when the stream ended early or when the short-read limit ran out.
            if (packageLength != readSoFar)
                throw new GameException("Not all data read. Expected: " + packageLength + ", but actual: " + readSoFar);

            // Decryption applies only after the session reports its ciphers ready. Until then,
            // packets are returned exactly as received.
            if (session.areCiphersReady())
                packetBuffer = session.decrypt(packetBuffer);
            else
                log.debug("Receiving data using plain mode");

            return packetBuffer;
        } catch (IOException e) {
            // Error reading data
            log.warn("IO Exception in reading data", e);
            final String msg = e.getMessage();
            // The IOException's message is kept but the exception itself is not, so callers see
            // only a GameException.
            throw new GameException(msg);
        }
    }

    /**
     * Handles a session-setup entry list for a table-list session. It records the session id,
     * installs a cipher key and discards any full state. It returns false only if reading the
     * entries throws; a failure while applying the session id is logged and still returns true.
     */
    private boolean parseSessionSetup(PokerSession session, boolean commandChannel) {
        try {
            // Read number of key bean bindings
            int iNoKeyObjectBeans = this.packetReader.readInt();
            log.trace("");
            log.trace("No of KeyObjectBeans = " + iNoKeyObjectBeans);
            // Stays -1 when no key 2 entry is present, and that value is still passed to
            // setSessionId.
            int iSessionID = -1;

            for (int iIndex = 0; iIndex < iNoKeyObjectBeans; iIndex++) {
                int iKey = ProtocolParser.readKey(this.packetReader);

                switch (iKey) {
                    case 2:
                        iSessionID = ProtocolParser.readCountedInt(this.packetReader);
                        log.trace("Key " + iIndex + " = SessionID, Value = " + iSessionID);
                        break;

                    case 4:
                        int iResponseSerialIdx = ProtocolParser.readCountedInt(this.packetReader);
                        log.trace("Key " + iIndex + " = ResponseSerialIdx, Value = " + iResponseSerialIdx);
                        break;

                    // The full state is parsed only to move the reader past it; the result is not
                    // kept here.
                    case 51:
                        parseFullState();
                        log.trace("Key " + iIndex + " = FullState");
                        break;

                    // The raw key bytes are handed to the session's encryptor.
                    case 1302:
                        byte[] key = ProtocolParser.readBytes(this.packetReader);
                        session.getEncryptor().initKey(key);
                        break;

                    // Unknown keys are logged and their values skipped, so the next key lines up.
                    default:
                        log.warn("Unknown key " + iKey + " in parseSessionSetup");
                        ProtocolParser.skipValue(this.packetReader);
                }
            }

            try {
                session.setSessionId(iSessionID, commandChannel);
            }
            catch (Exception e) {
                log.error("Exception in parseSessionSetup:cb_sessionSetup. " + e.getMessage());
            }
        }
        catch (Exception e) {
            // show error in log
            log.error("Parser ::Exception in parseSessionSetup. " + e.getMessage());
            // Any exception while reading the entries ends setup with false, and setSessionId is
            // not called.
            return false;
        }
        return true;
    }

    /**
     * Dispatches one table-list packet by its tag byte: 1 is session setup, 4 and 5 are
     * authentication, 7 is a command response, and anything else takes the simple-command path.
     * Every packet carries a sequence number after the tag, and it is stored before dispatch.
     */
    final boolean parseTableListSession(TableListSession session, boolean commandChannel) {
        boolean bReturn = true;

        byte cTag = this.packetReader.readByte();
        session.setSequence(this.packetReader.readInt());

        switch (cTag) {
            // Call session setup
            case 1:
                bReturn = parseSessionSetup(session, commandChannel);

                if (!bReturn)
                    break;
                // On the command channel, a successful setup opens the updater channel and starts
                // updates. On the other channel, it tells the midlet the session is ready.
                if (commandChannel) {
                    session.setupUpdaterChannel();
                    session.startUpdates();
                }
                else
                    session.midlet.onSessionReady();
                break;

            case 4:
            case 5:
                bReturn = parseAuthPhase(session, cTag);
                break;

            case 7:
                {
                    boolean tableListEnd = false;
                    // Entries are read in order, and each case consumes exactly its own value so
                    // the next key lines up.
                    final int commandResponseItemCount = this.packetReader.readInt();
                    for (int iCommandResponseItemIndex = 0; iCommandResponseItemIndex < commandResponseItemCount; iCommandResponseItemIndex++) {
                        final int nKey = ProtocolParser.readKey(this.packetReader);

                        if (log.isTraceEnabled())
                            log.trace("Parse TableListSession, Command response. Key = " + nKey);

                        switch (nKey) {
                            case 4:
                                ProtocolParser.readCountedInt(this.packetReader);
                                break;

                            // Key 161 marks the end of the table list; its value is read and
                            // dropped.
                            case 161:
                                ProtocolParser.readCountedInt(this.packetReader);
                                tableListEnd = true;
                                break;

                            case 168:
                                ProtocolParser.readCountedInt(this.packetReader);
                                break;

                            case 203:
                                session.onServerInfo(this.parseServerInfo());
                                break;

                            case 204:
                                session.onTableInfo(this.parseTableInfo());
                                break;

                            case 309:
                                session.onTableStateUpdate(this.parseTableStateUpdate());
                                break;

                            case 806:
                                session.onSignUpResult(ProtocolParser.readCountedInt(this.packetReader));
                                break;

                            default:
                                ProtocolParser.skipValue(this.packetReader);
                                log.trace("Parse MainServer response: unknown key " + nKey);
                        }
                    }
                    // The end marker is acted on only after all entries are read, so table and
                    // server info in the same packet reach the session first. The command channel
                    // reports the list as ended, and the other channel reports it as updated.
                    if (tableListEnd) {
                        if (commandChannel)
                            session.onTableListEnd();
                        else
                            session.onTableListUpdate();
                    }
                }
                break;

            default: {
                // The boolean returned by handleSimpleCommand is not used, so these tags leave
                // bReturn true.
                handleSimpleCommand(cTag, session);
            }
        }
        return bReturn;
    }

    /**
     * Game-session counterpart of parseTableListSession, with the same tag byte and sequence
     * number prefix. Unlike it, this method returns the simple-command result.
     */
    final boolean parseGameSession(TableSession session, boolean commandChannel) {
        boolean  result = true;
        byte command = this.packetReader.readByte();
        session.setSequence(this.packetReader.readInt());
        switch (command) {
            case 1: {
                result = parseGameSessionSetup(session, commandChannel);
                break;
            }
            case 7: {
                result = parseGameCommandResponse(session);
                break;
            }
            case 4: {
                result = parseAuthPhase(session, command);
                break;
            }
            case 5: {
                // Parse the authentication part, then re-read the same data as a command response
                final int savePos = this.packetReader.pos;
                result = parseAuthPhase(session, command);
                this.packetReader.pos = savePos;
                result &= parseGameCommandResponse(session);
                break;
            }
            default:
                result = handleSimpleCommand(command, session);
        }
        return result;
    }

    /**
     * Only tag 8 does anything, and it closes the session's connections. Every tag returns true.
     */
    private static boolean handleSimpleCommand(byte command, PokerSession session) {
        switch (command) {
            case 8: {
                session.closeConnections();
                break;
            }
        }
        return true;
    }

    /**
     * Returns false without reading anything when the session is closed. Otherwise it applies game
     * actions and full-state snapshots in order and returns true.
     */
    private boolean parseGameCommandResponse(TableSession tableSession) {
        if (tableSession.closed) return false;
        final int cCmdResponseResultCount = this.packetReader.readInt();

        for (int iIndex = 0; iIndex < cCmdResponseResultCount; iIndex++) {
            int cCmdResponseKey = ProtocolParser.readKey(this.packetReader);
            log.trace("Parse GameSession, Command responce. Key = " + cCmdResponseKey);

            switch (cCmdResponseKey) {
                case 4:
                    ProtocolParser.readCountedInt(this.packetReader);
                    break;

                case 50:
                    parseGameAction(tableSession);
                    break;

                case 51:
                    // A full state replaces the table view through attachView.
                    final TableState state = parseFullState();
                    tableSession.attachView(state);
                    break;

                default:
                    ProtocolParser.skipValue(this.packetReader);
                    log.warn("Parse CommandGameResponse response: unknown key " + cCmdResponseKey);
                    break;
            }
        }

        return true;
    }

    /**
     * Reads setup entries for a table session, then picks the next step by channel. The command
     * channel opens the updater channel and starts updates; the other channel sends the auth
     * request. Always returns true.
     */
    private boolean parseGameSessionSetup(TableSession gameSession, boolean commandChannel) {
        int TypesOfKeyObjBeans = 0;
        int iSessionID = -1;

        log.info("parseGameSessionSetup");

        // Read the number of KeyObjectBeans.
        TypesOfKeyObjBeans = this.packetReader.readInt();

        for (int iIndex = 0; iIndex < TypesOfKeyObjBeans; iIndex++) {
            int iKey = ProtocolParser.readKey(this.packetReader);

            switch (iKey) {
                case 2:
                    iSessionID = ProtocolParser.readCountedInt(this.packetReader);
                    log.info("setting game sessionId to " + iSessionID);
                    break;
                case 4:
                    ProtocolParser.readCountedInt(this.packetReader);
                    break;
                case 51:
                    final TableState state = parseFullState();
                    gameSession.attachView(state);
                    break;
                case 1302:
                    byte[] key = ProtocolParser.readBytes(this.packetReader);
                    gameSession.getEncryptor().initKey(key);
                    break;
                default:
                    // Unhandled binding
                    log.debug("Unhandled KeyObjectBean in parseGameSessionSetup");
                    ProtocolParser.skipValue(this.packetReader);
            }
        }
        // Runs after the loop, so the id from key 2, or -1 if it is absent, is set before any
        // follow-up request is sent.
        gameSession.setSessionId(iSessionID, true);

        log.debug("Connection for Command/GetUpdates:" + commandChannel + " channel for game session " +
                gameSession.sessionId);
        if (commandChannel) {
            gameSession.setupUpdaterChannel();
            gameSession.startUpdates();
        } else {
            gameSession.sendAuthRequest();
        }
        return true;
    } // parseGameSessionSetup

    /**
     * Builds a TableInfo from its entries; fields whose keys are absent keep TableInfo's defaults.
     * Keys 171 and 322 are read and dropped.
     */
    private TableInfo parseTableInfo() {
        int nTableInfoItem;
        TableInfo tableInfo = new TableInfo();

        int TypesOfKeyObjBeans = ProtocolParser.readDataInt(this.packetReader);
        log.debug("parseTableInfo:");
        for (nTableInfoItem = 0; nTableInfoItem < TypesOfKeyObjBeans; nTableInfoItem++) {
            boolean canContinue = true;
            int nKey = ProtocolParser.readKey(this.packetReader);

            switch (nKey) {
                case 160:
                    tableInfo.groupId = ProtocolParser.readByte(this.packetReader);
                    break;
                case 161:
                    tableInfo.betLimit = ProtocolParser.readByte(this.packetReader);
                    break;
                case 162:
                    tableInfo.buyInLimit = ProtocolParser.readCountedInt(this.packetReader);
                    break;
                case 163:
                    tableInfo.playerActionTimeOut = ProtocolParser.readCountedInt(this.packetReader);
                    break;
                case 164:
                    tableInfo.seats = ProtocolParser.readCountedInt(this.packetReader);
                    break;
                case 165:
                    tableInfo.name = ProtocolParser.readString(this.packetReader);
                    break;
                case 166:
                    tableInfo.isTournament = ProtocolParser.readBoolean(this.packetReader);
                    break;
                case 167:
                    tableInfo.stakes = ProtocolParser.readCountedInt(this.packetReader);
                    break;
                case 169:
                    tableInfo.isPlayMoney = ProtocolParser.readBoolean(this.packetReader);
                    break;
                case 170:
                    tableInfo.isHighLow = ProtocolParser.readBoolean(this.packetReader);
                    break;
                case 171:
                    ProtocolParser.readCountedInt(this.packetReader);
                    break;
                case 172:
                    tableInfo.playChips = ProtocolParser.readCountedInt(this.packetReader);
                    break;
                case 300:
                    tableInfo.id = ProtocolParser.readCountedInt(this.packetReader);
                    break;
                case 318:
                    tableInfo.tournamentMaxPlayers = ProtocolParser.readCountedInt(this.packetReader);
                    break;
                case 319:
                    tableInfo.isMTT = ProtocolParser.readBoolean(this.packetReader);
                    break;
                case 322:
                    ProtocolParser.readCountedInt(this.packetReader);
                    break;
                default:
                    // skipValue reports whether it could step past the unknown value. When it
                    // cannot, the remaining entries are left unread and the partly filled
                    // TableInfo is returned.
                    canContinue = ProtocolParser.skipValue(this.packetReader);
                    log.warn("Unrecognized Key in parseTableInfo, " + nKey);
                    break;
            }
            // Stop reading when the unknown value could not be skipped
            if (!canContinue) {
                break;
            }
        }

        // Logs the object through debug, which accepts an Object and prints it with string
        // concatenation.
        log.debug(tableInfo);
        return tableInfo;
    }

    /**
     * Same pattern as parseTableInfo, for per-table figures under keys 300, 306 and 350 to 352,
     * including the early stop when a value cannot be skipped.
     */
    private TableStateUpdate parseTableStateUpdate() {
        TableStateUpdate result = new TableStateUpdate();

        int TypesOfKeyObjBeans = ProtocolParser.readDataInt(this.packetReader);

        for (int nTableInfoItem = 0; nTableInfoItem < TypesOfKeyObjBeans; nTableInfoItem++) {
            boolean canContinue = true;
            int nKey = ProtocolParser.readKey(this.packetReader);

            switch (nKey) {
                case 300:
                    result.tableId = ProtocolParser.readCountedInt(this.packetReader);
                    break;
                case 306:
                    result.playerSmartCount = ProtocolParser.readCountedInt(this.packetReader);
                    break;
                case 350:
                    result.averagePot = ProtocolParser.readCountedInt(this.packetReader);
                    break;
                case 351:
                    result.middlePlayerPercent = ProtocolParser.readCountedInt(this.packetReader);
                    break;
                case 352:
                    result.handPerHour = ProtocolParser.readCountedInt(this.packetReader);
                    break;
                default:
                    canContinue = ProtocolParser.skipValue(this.packetReader);
                    log.warn("Unrecognized Key in parseTableStateUpdate, " + nKey);
                    break;
            }
            // Stop reading when the unknown value could not be skipped
            if (!canContinue) {
                break;
            }
        }

        return result;
    }

    /**
     * Collects account fields from the login entries into a fresh Account and logs them as one
     * block. The account goes to the listener only when key 32 is true; otherwise it is discarded
     * and false is returned.
     */
    private boolean parseLoginResponse(ResponseListener listener) {
        log.info("AuthenticateResponse:");
        boolean needProcessAuth = false;
        // playerId stays -1, as set by the Account constructor, when key 101 is absent.
        Account config = new Account();

        final int TypesOfKeyObjBeans = ProtocolParser.readDataInt(this.packetReader);

        // Each entry adds text such as "Key 2=PlayerID", a newline, "Value = 42" and a closing
        // newline.
        StringBuffer sb = new StringBuffer();
        for (int nKey = 0; nKey < TypesOfKeyObjBeans; nKey++) {
            final int key = ProtocolParser.readKey(this.packetReader);
            sb.append("Key ").append(nKey).append("=");
            switch (key) {
                case 107:
                    config.name = ProtocolParser.readString(this.packetReader);
                    sb.append("Commands_Error").append("\n").append("Value = ").append(config.name);
                    break;
                case 801:
                    config.login = ProtocolParser.readString(this.packetReader);
                    sb.append("Command_Login").append("\n").append("Value = ").append(config.login);
                    break;
                case 101:
                    config.playerId = ProtocolParser.readCountedInt(this.packetReader);
                    sb.append("PlayerID").append("\n").append("Value = ").append(config.playerId);
                    break;
                case 32:
                    needProcessAuth = ProtocolParser.readBoolean(this.packetReader);
                    sb.append("NeedProcessAuthResponse").append("\n").append("Value = ").append(needProcessAuth);
                    break;
                case 355:
                    config.imageFileName = ProtocolParser.readString(this.packetReader);
                    sb.append("PlayerImageFileName").append("\n").append("Value = ").append(config.imageFileName);
                    break;
                case 811:
                    config.city = ProtocolParser.readString(this.packetReader);
                    sb.append("City").append("\n").append("Value = ").append(config.city);
                    break;
                case 810:
                    config.country = ProtocolParser.readString(this.packetReader);
                    sb.append("Country").append("\n").append("Value = ").append(config.country);
                    break;

                // Unknown keys still add their "Key n=" prefix and newline to the logged text.
                default:
                    log.warn("Unrecognized key in parseLoginResponse");
                    ProtocolParser.skipValue(this.packetReader);
            }
            sb.append("\n");
        }

        log.info(sb.toString());

        if (needProcessAuth)
            listener.handleMessage(config);

        return needProcessAuth;

    }

    /**
     * Unknown keys are skipped without logging, and the caller passes the result to onServerInfo.
     */
    private ServerInfo parseServerInfo() {
        ServerInfo serverInfo = new ServerInfo();
        final int TypesOfKeyObjBeans = ProtocolParser.readDataInt(packetReader);

        for (int i = 0; i < TypesOfKeyObjBeans; i++) {
            int key = ProtocolParser.readKey(packetReader);

            switch (key) {
                case 300:
                    serverInfo.tableId = ProtocolParser.readCountedInt(packetReader);
                    break;

                case 200:
                    serverInfo.host = ProtocolParser.readString(packetReader);
                    break;

                case 201:
                    serverInfo.port = ProtocolParser.readCountedInt(packetReader);
                    break;

                case 202:
                    serverInfo.serverId = ProtocolParser.readCountedInt(packetReader);
                    break;
                default:
                    ProtocolParser.skipValue(packetReader);
            }
        }

        log.info("Received server info: " + serverInfo);
        return serverInfo;

    }

    /**
     * Each call builds a new TableState. Pot, table cards and seats are kept, while keys 110, 114,
     * 126 and 141 are read and dropped.
     */
    private TableState parseFullState() {
        final int TypesOfKeyObjBeans = ProtocolParser.readDataInt(this.packetReader);
        TableState tableState = null;

        tableState = new TableState();

        for (int iIndex = 0; iIndex < TypesOfKeyObjBeans; iIndex++) {
            int nKey = ProtocolParser.readKey(this.packetReader);

            switch (nKey) {

                case 119: {
                    tableState.pot = ProtocolParser.readCountedInt(this.packetReader);
                    break;
                }

                case 110: {
                    // skip counted int
                    ProtocolParser.readCountedInt(this.packetReader);
                    break;
                }

                case 114: {
                    ProtocolParser.readCountedInt(this.packetReader);
                    break;
                }

                case 117: {
                    tableState.tableCards = parseCards();
                    break;
                }

                case 126: {
                    ProtocolParser.readCountedInt(this.packetReader);
                    break;
                }

                case 141: {
                    ProtocolParser.readCountedInt(this.packetReader);
                    break;
                }

                // Seats arrive as a nested count-prefixed list, and only entries keyed 0 are
                // parsed as seats, kept in wire order.
                case 127: {
                    log.info("Parse seats");
                    Vector seats = new Vector(5);
                    final int TypesOfKeyObjBeans2 = ProtocolParser.readDataInt(this.packetReader);

                    for (int iIndex2 = 0; iIndex2 < TypesOfKeyObjBeans2; iIndex2++) {
                        final int nKey2 = ProtocolParser.readKey(this.packetReader);

                        switch (nKey2) {
                            case 0:
                                PlayerSeat ps = parseSeat();
                                seats.addElement(ps);
                                break;

                            default:
                        }
                    }

                    tableState.seats = seats;
                    break;
                }

                default: {
                    log.warn("Unrecognized key: " + nKey + " in parseFullState");
                    ProtocolParser.skipValue(this.packetReader);
                }
            }
        }

        return tableState;
    }

    /**
     * Reads a nested list into Card objects. Entries keyed 0 or 104 each add one card holding
     * their counted int, in wire order.
     */
    private Vector parseCards() {
        Vector list = new Vector(5);
        final int TypesOfKeyObjBeans2 = ProtocolParser.readDataInt(this.packetReader);

        for (int iIndex2 = 0; iIndex2 < TypesOfKeyObjBeans2; iIndex2++) {
            final int nKey2 = ProtocolParser.readKey(this.packetReader);
            int data = 0;

            switch (nKey2) {
                case 0:
                case 104:
                    data = ProtocolParser.readCountedInt(this.packetReader);
                    Card card = new Card(data);
                    list.addElement(card);
                    break;
                default:
            }
        }
        return list;
    } // parseCards

    /**
     * Fills a PlayerSeat from its entries. Player id, cards, chips, seat number and name are kept;
     * the other listed keys are read and dropped.
     */
    private PlayerSeat parseSeat() {
        final int TypesOfKeyObjBeans = ProtocolParser.readDataInt(this.packetReader);
        PlayerSeat seat = new PlayerSeat();

        for (int iIndex2 = 0; iIndex2 < TypesOfKeyObjBeans; iIndex2++) {
            final int nKey2 = ProtocolParser.readKey(this.packetReader);
            int data = 0;

            switch (nKey2) {
                case 101:
                    data = ProtocolParser.readCountedInt(this.packetReader);
                    seat.playerId = data;
                    break;

                case 117:
                    seat.cards = parseCards();
                    break;

                case 129:
                    ProtocolParser.readByte(this.packetReader);
                    break;

                case 132:
                    seat.chips = ProtocolParser.readCountedInt(this.packetReader);
                    break;

                case 133:
                    ProtocolParser.readCountedInt(this.packetReader);
                    break;

                case 1213:
                    ProtocolParser.readCountedInt(this.packetReader);
                    break;

                case 137:
                    seat.seatNo = ProtocolParser.readCountedInt(this.packetReader);
                    break;

                case 353:
                    seat.playerName = ProtocolParser.readString(this.packetReader);
                    break;

                case 354:
                    ProtocolParser.readString(this.packetReader);
                    break;

                case 355:
                    ProtocolParser.readString(this.packetReader);
                    break;

                // Key 1214 holds its own count-prefixed list, with ints under 1214 and strings
                // under 1215; both are read and dropped.
                case 1214:
                    final int count = ProtocolParser.readDataInt(this.packetReader);
                    for (int j = 0; j < count; j++) {
                        final int k = ProtocolParser.readKey(this.packetReader);
                        switch (k) {
                            case 1214:
                                ProtocolParser.readCountedInt(this.packetReader);
                                break;
                            case 1215:
                                ProtocolParser.readString(this.packetReader);
                                break;
                        }
                    }
                    break;
                // Other keys are only logged.
                default:
                    log.info("parse seats, extra data: " + nKey2);
            }
        }

        return seat;
    }

    /**
     * Runs the authentication phase named by the tag. Tag 4 reads and drops the phase-1 entries
     * and then has the session send its login, tag 5 delegates to parseAuthPhase2, and any other
     * value returns false.
     */
    private boolean parseAuthPhase(PokerSession session, byte authenticationType) {
        boolean success = false;

        switch (authenticationType) {
            case 4: {
                log.info("----> Begin parseAuthPhase1");
                final int count = this.packetReader.readInt();
                for (int index = 0; index < count; index++) {
                    final int authCode = ProtocolParser.readKey(this.packetReader);
                    switch (authCode) {
                        case 4:
                            ProtocolParser.readCountedInt(this.packetReader);
                            break;

                        case 30:
                            ProtocolParser.readCountedInt(packetReader);
                            break;

                        default:
                            log.warn("Unrecognized key in parseAuthPhase1, key=" + authCode);
                            ProtocolParser.skipValue(this.packetReader);
                    }
                }
                log.info("----> Finish parseAuthPhase1");
                // sendLogin is called only after the whole phase-1 list has been read.
                session.sendLogin();
                success = true;
                break;
            }
            case 5: {
                success = parseAuthPhase2(session);
                break;
            }
        }
        return success;
    }

    /**
     * Reads phase-2 entries. Key 30 carries an error text that is logged, shown by the midlet and
     * marks failure; key 31 carries the login response. The session is told it can start only when
     * no error entry was seen.
     */
    private boolean parseAuthPhase2(PokerSession session) {
        log.info("----> Begin parseAuthPhase2");
        final int count = this.packetReader.readInt();
        boolean success = true;
        for (int index = 0; index < count; index++) {
            final int authCode = ProtocolParser.readKey(this.packetReader);

            switch (authCode) {
                case 4:
                    ProtocolParser.readCountedInt(this.packetReader);
                    break;

                case 30:
                    final String errorMessage = ProtocolParser.readString(this.packetReader);
                    log.error("AuthenticationError: " + errorMessage);
                    session.midlet.showError(errorMessage);
                    success = false;
                    break;

                case 31:
                    // The login response's return value is ignored. The account reaches the midlet
                    // through handleMessage only when the response's own flag is set.
                    parseLoginResponse(session.midlet);
                    break;

                default:
                    log.warn("Unrecognized key in parseAuthPhase2, " + authCode);
                    ProtocolParser.skipValue(this.packetReader);
            }
        }

        if (success)
            session.canStart(success);

        log.info("----> Finish parseAuthPhase2, success " + success);
        return success;
    }

    // PARSE GAME ACTION
    private boolean parseGameAction(TableSession gameSession) {
        // Every field starts at zero or null, and a field whose key is absent keeps that value
        // when the action is dispatched.
        byte lPlayerAction = 0;
        byte lPlayerBetAction = 0;
        byte cHoleCard = 0;
        byte cTableCard = 0;
        byte cState = 0;
        int lPlayerID = 0;
        int lValue = 0;
        int lTiming = 0;
        int lTime = 0;
        int lPot = 0;
        String strPlayerName = null;
        String strHand = null;
        String strPlayerText = null;

        // The counted KeyBeans
        Vector winners = null;
        Vector shownCards = null;

        // All entries are read first, then one callback is chosen by the action byte from key 100,
        // so key order within the packet does not matter.
        final int TypesOfKeyObjBeans = ProtocolParser.readDataInt(this.packetReader);


        for (int iIndex2 = 0; iIndex2 < TypesOfKeyObjBeans; iIndex2++) {
            int decodedKey = ProtocolParser.readKey(this.packetReader);

            switch (decodedKey) {
                case 100:
                    lPlayerAction = ProtocolParser.readByte(this.packetReader);
                    break;

                case 101:
                    lPlayerID = ProtocolParser.readCountedInt(this.packetReader);
                    break;

                case 102:
                    lValue = ProtocolParser.readCountedInt(this.packetReader);
                    break;

                case 104:
                    log.debug("Protocol.HideCardIdx");
                    cHoleCard = ProtocolParser.readByte(this.packetReader);
                    break;

                case 105:
                    cTableCard = ProtocolParser.readByte(this.packetReader);
                    break;

                case 106:
                    cState = ProtocolParser.readByte(this.packetReader);
                    break;

                case 108:
                    ProtocolParser.readBoolean(this.packetReader);
                    break;

                case 110:
                    ProtocolParser.readCountedInt(this.packetReader);
                    break;

                case 111:
                    winners = parseWinners();
                    break;

                case 112:
                    lPlayerBetAction = ProtocolParser.readByte(this.packetReader);
                    break;

                case 114:
                    ProtocolParser.readByte(this.packetReader);
                    break;

                // Key 115's nested list is walked only to move the reader past it; entries keyed 0
                // are skipped.
                case 115:
                    Vector values = new Vector();

                    final int TypesOfKeyObjBeans3 = ProtocolParser.readDataInt(this.packetReader);

                    for (int iIndex3 = 0; iIndex3 < TypesOfKeyObjBeans3; iIndex3++) {
                        final int nKey3 = ProtocolParser.readKey(this.packetReader);

                        switch (nKey3) {
                            case 0:
                                ProtocolParser.skipValue(this.packetReader);
                                break;

                            default:
                        }
                    }

                    break;

                case 117:
                    shownCards = parseCards();
                    break;

                case 119:
                    lPot = ProtocolParser.readCountedInt(this.packetReader);
                    break;

                case 120:
                    lTiming = ProtocolParser.readCountedInt(this.packetReader);
                    break;

                case 121:
                    ProtocolParser.readCountedInt(this.packetReader);
                    break;

                case 122:
                    ProtocolParser.readCountedInt(this.packetReader);
                    break;

                case 138:
                    lTime = ProtocolParser.readCountedInt(this.packetReader);
                    break;

                case 140:
                    strHand = ProtocolParser.readString(this.packetReader);
                    break;

                case 316:
                    ProtocolParser.readCountedInt(this.packetReader);
                    break;

                case 353:
                    strPlayerName = ProtocolParser.readString(this.packetReader);
                    break;

                case 354:
                    ProtocolParser.skipValue(this.packetReader);
                    break;

                case 355:
                    ProtocolParser.skipValue(this.packetReader);
                    break;

                case 503:
                    strPlayerText = ProtocolParser.readString(this.packetReader);
                    break;

                case 600:
                    ProtocolParser.skipValue(this.packetReader);
                    break;

                default:
                    log.warn("Unknown key " + decodedKey + "in ParseGameAction");
                    ProtocolParser.skipValue(packetReader);
            }
        }

        log.trace("received action " + lPlayerAction);
        // Dispatch the action to the game session
        switch (lPlayerAction) {
            // For example, entries 100=3, 101=7, 102=200 and 138=15 lead to onPlayerRaised(7, 200,
            // 15).
            case 1:
                gameSession.onPlayerTurn(lPlayerID, lTiming, lTime);
                break;

            case 2:
                gameSession.onNewCardRound(lPlayerID, lTime, lValue);
                break;

            case 3:
                gameSession.onPlayerRaised(lPlayerID, lValue, lTime);
                break;

            case 4:
                gameSession.onPlayerCallTurn(lPlayerID, lTime);
                break;

            case 5:
                gameSession.onPlayerBuyIn(lPlayerID, lTime);
                break;

            case 10:
                gameSession.onPlayerBetAction(lPlayerID, lPlayerBetAction, lValue);
                break;

            case 12:
                // Call on leave player
                gameSession.onPlayerLeftSeat(lPlayerID);
                break;

            case 13:
                gameSession.onSeatTaken(lPlayerID);
                break;

            case 14:
                gameSession.onPlayerTimedOut(lPlayerID);
                break;

            case 15:
                //Call on player sit down (player enter to seat)
                log.info("Player enter to seat");
                gameSession.onPlayerSitDown(lPlayerID, cState, strPlayerName);
                break;

            case 16:
                gameSession.onPlayerFolded(lPlayerID);
                break;

            case 17:
                gameSession.onPlayerToAct(lPlayerID, lValue);
                break;

            case 18:
                gameSession.onTurnEnded();
                break;

            case 21:
                gameSession.onPlayerChecked(lPlayerID);
                break;

            case 22:
                gameSession.beginNewGame();
                break;

            // shownCards is null when the packet has no key 117.
            case 23:
                gameSession.onShowCards(lPlayerID, shownCards, strHand);
                break;

            case 24:
                gameSession.onReset();
                break;

            case 28:
                gameSession.onPlayerSittingOut(lPlayerID);
                break;

            case 40:
                gameSession.onTurnPassed();
                break;

            case 60:
                gameSession.onTableCleared();
                break;

            case 61:
                gameSession.onPotChanged(lPot);
                break;

            // winners is null when no key 111 entry was read.
            case 62:
                gameSession.onShowdown(winners);
                break;

            case 66:
                gameSession.onRedraw();
                break;

            case 82:
                gameSession.onUserMoney(lValue);
                break;

            case 90:
                gameSession.onTableCardDealt(cTableCard);
                break;

            case 92:
                gameSession.onHoleCardDealt(lPlayerID, cHoleCard);
                break;

            case 93:
                gameSession.onRefresh();
                break;

            case 94:
                gameSession.onRefreshAll();
                break;

            case 100:
                gameSession.onChat(strPlayerName, strPlayerText);
                break;

            // A packet without key 100 leaves the action at 0 and ends here with a warning.
            default:
                log.warn("Unprocessed game action " + lPlayerAction);
        }
        return true;
    } // ParseGameAction

    /**
     * Collects Winner objects from a nested list, parsing entries keyed 0 in wire order.
     */
    private Vector parseWinners() {
        Vector list = new Vector();
        final int TypesOfKeyObjBeans2 = ProtocolParser.readDataInt(packetReader);

        for (int iIndex = 0; iIndex < TypesOfKeyObjBeans2; iIndex++) {
            final int nKey = ProtocolParser.readKey(packetReader);

            switch (nKey) {
                case 0:
                    list.addElement(parseWinner());
                    break;
            }
        }
        return list;
    }

    /**
     * Fills a Winner with player id, amount and hand text; key 125 is read and dropped.
     */
    private Winner parseWinner() {
        final int count = ProtocolParser.readDataInt(packetReader);
        Winner winner = new Winner();
        for (int index = 0; index < count; index++) {
            int key = ProtocolParser.readKey(packetReader);

            switch (key) {
                case 101:
                    winner.playerId = ProtocolParser.readCountedInt(packetReader);
                    break;

                case 125:
                    ProtocolParser.readByte(packetReader);
                    break;
                case 102:
                    winner.amount = ProtocolParser.readCountedInt(packetReader);
                    break;

                case 123:
                    winner.hand = ProtocolParser.readString(packetReader);
                    break;

            }
        }
        return winner;
    }

    // END PARSE GAME ACTION
}
