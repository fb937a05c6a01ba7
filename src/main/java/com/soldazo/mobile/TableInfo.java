/*
 * Holds one table's settings and statistics, with defaults on the fields, and converts them to and
 * from a flat binary record using DataOutputStream and DataInputStream. The record has no tags, so
 * serialize and deserialize must handle the same fields in the same order; sitGoLevel is not part
 * of it. applyStats refreshes the statistics fields from a TableStateUpdate.
 */
package com.soldazo.mobile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class TableInfo
{
	private static final Logger log = new Logger("TableInfo");
	public int id = 0;
	public String name = "";
	public byte groupId = 0;
	public int seats = 10;
	public boolean isPlayMoney = true;
	public boolean isHighLow = false;
	public int playerActionTimeOut = 30;
	public int buyInLimit = 1;
	public byte betLimit = 0;
	public int stakes = 1000;
	private int sitGoTimeout = 500000;
	public boolean isTournament = false;
	private int tourBuyIn = 10000;
	public int playChips = 10000;
	public int tournamentMaxPlayers = 100;
	public boolean isMTT = false;
	private int tournamentType = 0;
	public int playerSmartCount = 0;
	private int averagePot = 0;
	private int handPerHour = 0;
	private int middlePlayerPercent = 0;
	private String sitGoLevel = "";
	
	public TableInfo()
	{
		super();
	}
	
	public final void applyStats(TableStateUpdate ts)
	{
		playerSmartCount = ts.playerSmartCount;
		averagePot = ts.averagePot;
		handPerHour = ts.handPerHour;
		middlePlayerPercent = ts.middlePlayerPercent;
		// sitGoLevel is cleared rather than copied, so toString shows null after any applyStats
		// call.
		sitGoLevel = null;
	}

	public final byte[] serialize()
	{
		try
		{
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(byteStream);

			out.writeInt(id);
			// A null name is written as length 0, which deserialize treats the same as an empty
			// name.
			if(name == null)
			{
				out.writeInt(0);
			}
			else
			{
				// The written length is the UTF-8 byte count, not the char count, so non-ASCII
				// names take more bytes than characters.
				byte[] tmp = name.getBytes("UTF-8");
				out.writeInt(tmp.length);
				out.write(tmp, 0, tmp.length);
			}
			
			// The statistics follow the name, before stakes, unlike the declaration order;
			// deserialize mirrors this.
			out.writeInt(playerSmartCount);
			out.writeInt(averagePot);
			out.writeInt(handPerHour);
			out.writeInt(middlePlayerPercent);
			out.writeInt(stakes);
			// write(int) stores only the low 8 bits as one byte, matched by readByte on the way
			// back.
			out.write(groupId);
			out.writeInt(seats);
			out.writeBoolean(isPlayMoney);
			out.writeBoolean(isHighLow);
			out.writeInt(playerActionTimeOut);
			out.writeInt(buyInLimit);
			// betLimit is widened to a 4-byte int here and cast back to a byte when read.
			out.writeInt(betLimit);
			out.writeInt(sitGoTimeout);
			out.writeBoolean(isTournament);
			out.writeInt(tourBuyIn);
			out.writeInt(playChips);
			out.writeInt(tournamentMaxPlayers);
			out.writeBoolean(isMTT);
			out.writeInt(tournamentType);			
			return byteStream.toByteArray();
		}
		catch(Exception ioex)
		{
			// Returns null on failure, so callers must check before storing the result.
			log.error("Exception in TableInfo::getBytes()", ioex);
			return null;
		}
	}
	
	public final void deserialize(byte[] data)
	{
		try
		{
			ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
			DataInputStream in = new DataInputStream(byteStream);

			id = in.readInt();
			int len = in.readInt();
			// With a length of 0 the name keeps its current value instead of becoming empty.
			if(len > 0)
			{
				byte[] tmp = new byte[len];
				in.read(tmp, 0, len);
				name = new String(tmp, "UTF-8");
			}
			playerSmartCount = in.readInt();
			averagePot = in.readInt();
			handPerHour = in.readInt();
			middlePlayerPercent = in.readInt();
			stakes = in.readInt();
			groupId = in.readByte();
			seats = in.readInt();
			isPlayMoney = in.readBoolean();
			isHighLow = in.readBoolean();
			playerActionTimeOut = in.readInt();
			buyInLimit = in.readInt();
			betLimit  = (byte)in.readInt();
			sitGoTimeout = in.readInt();
			isTournament = in.readBoolean();
			tourBuyIn = in.readInt();
			playChips = in.readInt();
			tournamentMaxPlayers = in.readInt();
			isMTT = in.readBoolean();
			tournamentType = in.readInt();
		}
		catch(Exception ex)
		{
			// A failure part way through leaves fields read before it updated and the rest
			// unchanged.
			log.error("Exception in TableInfo::load", ex);
		}
	}

	public final String toString()
	{
		String result = "[";
		result += "id = " + id + ",";
		result += "name = " + name + ",";
		result += "groupId = " + groupId + ",";
		result += "seats = " + seats + ",\n";
		result += "isPlayMoney = " + isPlayMoney + ",";
		result += "IsHighLow = " + isHighLow + ",";
		result += "PlayerActionTimeOut = " + playerActionTimeOut + ",";
		result += "BuyInLimit = " + buyInLimit + ",\n";
		result += "BetLimit = " + betLimit + ",";
		result += "Stakes = " + stakes + ",";
		result += "IsTournament = " + isTournament + ",";
		result += "TourBuyIn = " + tourBuyIn + ",\n";
		result += "PlayChips = " + playChips + ",";
		result += "TournamentMaxPlayers = " + tournamentMaxPlayers + ",";
		result += "IsMTT = " + isMTT + ",";
		result += "TournamentType = " + tournamentType + ",\n";
		result += "PlayerSmartCount = " + playerSmartCount + ",";
		result += "AveragePot = " + averagePot + ",";
		result += "HandPerHour = " + handPerHour + ",";
		result += "middlePlayerPercent = " + middlePlayerPercent + ",\n";
		result += "SitGoLevel = " + sitGoLevel + "]"; 

		return result;
	}
}
