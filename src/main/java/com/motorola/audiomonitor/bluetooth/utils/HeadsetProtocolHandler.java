/*
 * Decodes packets received from the headset and answers them over the AovProfile transport.
 * handleResponse reads the opcode at byte 4 and routes the packet to a handler. Most handlers then
 * switch on the action at byte 5 and the value at byte 6, and reply by building a packet with
 * PacketBuilder and writing it to the transport. The checksum, file name and chunk replies all
 * describe the file at COMBINED_FILE_PATH. That file is sent in pieces sized by the static
 * maxPacketSize and payloadSize, which a window-size packet can change for every instance. Only
 * toggle packets reach the HeadsetCallback.
 */
package com.motorola.audiomonitor.bluetooth.utils;

import android.content.Context;
import android.util.Log;

import com.motorola.audiomonitor.AppConfig;
import com.motorola.audiomonitor.utils.AovUtils;
import com.motorola.audiomonitor.utils.EulaManager;

import bluetooth.headset.AovProfile;

import java.nio.ByteOrder;
import java.util.Arrays;

public class HeadsetProtocolHandler implements BluetoothConstants {
 /**
  * Static and mutable, so a window-size packet handled by any instance changes it for all of them;
  * it is also sent back in status replies with action 25.
  */
 public static int maxPacketSize = 256;
 /**
  * Subtracts seven framing bytes from the packet size, so the default 256 gives 249; it must be
  * recomputed whenever maxPacketSize changes, as handleWindowSize does.
  */
 public static int payloadSize = maxPacketSize - 1 - 2 - 2 - 2;
 private final static String logTag = "AMonitor."
 + HeadsetProtocolHandler.class.getSimpleName();
 private AovProfile transport;
 private Context context;
 private HeadsetCallback callback;
 /**
  * Offsets into the file for the chunk being sent; overwritten on each chunk request, since the
  * headset supplies the start offset.
  */
 private int startIndex = 0;
 private int endIndex = 0;


 public HeadsetProtocolHandler(Context context, HeadsetCallback callback, AovProfile aovTransport) {
  this.context = context;
  this.callback = callback;
  transport = aovTransport;
 }

 public void handleResponse(byte[] responsePacket) {
  // Packets shorter than eight bytes are dropped because the handlers read fixed byte positions
  // from 4 onward; the drop is logged only when EulaManager.enabled is set.
  if(responsePacket!=null && responsePacket.length >= 8){
  byte opCode = responsePacket[4];

  switch (opCode) {
   case 29:
    handleArmState(responsePacket);
    break;
   case 11:
    handleStatusUpdate(responsePacket);
    break;
   case 27:
    handleAoVToggle(responsePacket);
    break;
   case 3:
    handleWindowSize(responsePacket);
    break;
   case 12:
    handleChunkRequest(responsePacket);
    break;
   case 10:
    handleChecksumRequest(responsePacket);
    break;
   case 30:
    // this opcode is handled as AoV state and then as arm state
    handleAoVState(responsePacket);
    handleArmState(responsePacket);
    break;
   case 31:
    handleWindowSizeExchange(responsePacket);
    break;
   // Unknown opcodes are ignored and get no reply.
   default:
    return;
  }
  }else{
   if (EulaManager.enabled) {
       Log.d(logTag, "Length of response from headset is insufficient.");
  }
  }
 }

 private void handleWindowSize(byte[] responsePacket) {
  byte[] maxSizeArray = { responsePacket[5],
    responsePacket[6] };

  // Bytes 5 and 6 are read as an unsigned big-endian short, so the size can be up to 65535;
  // payloadSize is recomputed right after so later chunks follow the new limit.
  maxPacketSize = ByteUtils.readUnsignedShort(maxSizeArray[0],
    maxSizeArray[1], ByteOrder.BIG_ENDIAN);
  payloadSize = maxPacketSize - 1 - 2 - 2 - 2;

  // The reply, opcode 10 with action 17, is written only after both sizes are updated.
  byte[] packet = PacketBuilder.buildPacket((byte) 10,
    (byte) 17);

  transport.write(packet);
 }

 private void handleChunkRequest(byte[] responsePacket) {
  byte postionToReadFrom = responsePacket[5];

  // Only position code 3 in byte 5 sends a chunk; any other value is ignored.
  switch (postionToReadFrom) {
   case 3:
    sendChunk(responsePacket);
    break;
  }
 }

 /****
  * Function that handles the checksum validation of the file to be pushed
  * to headset.
  */
 private void handleChecksumRequest(byte[] responsePacket) {
  byte action = responsePacket[5];

  switch (action) {
   case 1:
    // Action 1 replies with the combined file's MD5 under opcode 11, action 1; a null or empty
    // digest sends nothing.
    byte[] checksum = AovUtils.calculateMd5(context,COMBINED_FILE_PATH);

    if(checksum !=null&& checksum.length>0)
   	{
    byte[] packet = PacketBuilder.buildPacket((byte) 11, (byte) 1, checksum);

    transport.write(packet);
    
   }
   else{
    Log.e(logTag, "MD5 data null, trigger sync aborted");
   }

   break;
   case 2:
   // Action 2 replies with the encoded file path instead of a digest.
   byte[] filename=BluetoothUtils.encodeShortBytes(COMBINED_FILE_PATH);
   byte[] fileNamePacket = PacketBuilder.buildPacket((byte) 11 , (byte) 2, filename );
   transport.write(fileNamePacket);
   break;
   }
  }

/*** Function that handles status updates from the headset **/
 private void handleStatusUpdate(byte[] responsePacket) {
  byte action = responsePacket[5];
  // Bytes 2 and 3 hold a big-endian length, and size - 1 bytes after the action are copied as
  // attributes only if they fit. Example: size 3 in an 8-byte packet gives 2 <= 8 - 6, so
  // attributes are bytes 6 and 7; otherwise attributes stays null.
  byte[] exchangedChecksum = { responsePacket[2], responsePacket[3] };
  int size = ByteUtils.readUnsignedShort(exchangedChecksum[0],
    exchangedChecksum[1], ByteOrder.BIG_ENDIAN);
  byte[] attributes = null;
  if (size > 1 && size - 1 <= responsePacket.length - (5 + 1)) {
   attributes = new byte[size - 1];

   for (int i = 0; i < attributes.length; i++) {
    attributes[i] = responsePacket[5 + 1 + i];
   }
  }

  switch (action) {
   case 1:
    if (EulaManager.enabled) {
       Log.d(logTag, "Latest Trigger MD5 Checksum ::");
    }
    // Action 1 compares bytes 6 to 9 with the combined file; only a mismatch sends opcode 29,
    // action 1.
    byte[] checksumToValidate = { responsePacket[6],
    				  responsePacket[7],
    				  responsePacket[8],
    				  responsePacket[9] };

    boolean checksumMatches = AovUtils.checksumMatches(
      checksumToValidate,COMBINED_FILE_PATH);
    if (!checksumMatches) {

     byte[] packet = PacketBuilder.buildPacket(
       (byte) 29,
       (byte) 1);

     transport.write(packet);
    }
    break;
   case 25:
    if (EulaManager.enabled) {
       Log.d(logTag, "xEar asking for Trigger Window Size ::");
    }

    // Action 25 replies under opcode 13, action 2, with the current maxPacketSize written by
    // ByteUtils.writeShort in big-endian order.
    byte[] packet = PacketBuilder.buildPacket((byte) 13,
      (byte) 2, ByteUtils.writeShort(maxPacketSize, null, 0, ByteOrder.BIG_ENDIAN));

    transport.write(packet);

    break;
   case 17:
    // Action 17 only logs the status held in the first attribute byte; it sends nothing and does
    // not call the callback.
    if (attributes != null && attributes.length > 0) {
     byte aovStatus = attributes[0];

     switch (aovStatus) {
      case 1:
       if (EulaManager.enabled) {
          Log.d(logTag, "AoV enabled on xEar headset");
       }
       break;
      case 7:
       if (EulaManager.enabled) {
          Log.d(logTag, "AoV disabled on xEar headset");
       }
       break;
     }
    } else {
     Log.e(logTag, "xEar response didn't have attribute values::");
    }
    break;
   default:
     break;
  }
 }

 private void handleAoVState(byte[] responsePacket) {
	  byte action = responsePacket[5];
	  byte value = responsePacket[6];

	  // Reached only through opcode 30, before handleArmState reads the same packet.
	  switch (action) {
	   case 1:
		if (EulaManager.enabled) {
		   Log.d(logTag, "Confirmation for Md5 received");
		}
		break;
	   case 4:

	    if (EulaManager.enabled) {
	       Log.d(logTag, "HS AoV is enabled");
	    }
	    // Sets the shared global flag for action 4 whatever the value; value 3 also sends opcode
	    // 10, action 16.
	    AppConfig.headsetAovEnabled = true;

	    switch (value) {
	     case 3:
	      byte[] packet = PacketBuilder.buildPacket((byte) 10, (byte) 16);
	      transport.write(packet);
	      break;
	    }

	    break;
	  }
	 
 }
 private void handleAoVToggle(byte[] responsePacket){

	  byte action = responsePacket[5];
	  byte value = responsePacket[6];

	  // Only action 17 with value 3 or 7 reaches the callback; any other combination is ignored.
	  switch (action) {
	   case 17:

	    switch (value) {
	     case 3:
	    	 callback.onAoVEnabled();
	      break;
	     case 7:
	    	 callback.onAoVDisabled();
	      break;
	    }

	    break;
	  }
 }

 private void handleArmState(byte[] responsePacket) {
  byte action = responsePacket[5];
  byte value = responsePacket[6];

  byte[] packet;
  // Serves both opcode 29 and opcode 30 packets.
  switch (action) {
   case 17:

    switch (value) {
     case 1:
      packet = PacketBuilder.buildPacket((byte) 30,
        (byte) 17);
      transport.write(packet);
      break;
     case 3:
      if (EulaManager.enabled) {
         Log.d(logTag, "Ready to Arm");
      }
      // Value 3 sends opcode 30, action 17 first and then opcode 29, action 4 with argument 3;
      // value 1 sends only the first of these.
      packet = PacketBuilder.buildPacket((byte) 30,
        (byte) 17);

      transport.write(packet);
      packet = PacketBuilder.buildPacket((byte) 29,
        (byte) 4, (byte) 3);

      transport.write(packet);

      break;
    }

    break;
   // Action 4 only logs here; for opcode 30 packets, handleAoVState has already acted on the same
   // bytes.
   case 4:
    if (value == 3) {

     if (EulaManager.enabled) {
        Log.d(logTag, "Arm AoV Enabled");
     }
    }
    break;
  }
 }

 private void handleWindowSizeExchange(byte [] responsePacket){
  byte action = responsePacket[5];
  byte value = responsePacket[6];

  if (EulaManager.enabled) {
     Log.d(logTag, "hs xear asking for window size exchagne "+action+"::"+value);
  }

  // Action and value are only logged; every request gets the same reply, built directly with
  // CommandPacketBuilder and no arguments.
  byte[] packet = new CommandPacketBuilder(
    (byte) 32,
    (byte) 1).buildPacket();

  transport.write(packet);
 }

 private void sendChunk(byte[] requestPacket) {
  // The whole file is read again on every chunk request.
  byte[] data = AovUtils.readFileBytes(COMBINED_FILE_PATH);
  int dataLength = data.length;

  // One payload byte is held back, so each chunk carries at most payloadSize - 1 bytes, which is
  // 248 with the default 256.
  int limit = payloadSize - 1;

  // The headset picks the start offset through bytes 6 and 7; a start at or past the end of the
  // file sends nothing.
  startIndex = ByteUtils.readUnsignedShort(requestPacket[6],
    requestPacket[7], ByteOrder.BIG_ENDIAN);

   // at most one chunk is sent per request
   for (int i = 0; startIndex < dataLength
    && i < 1; i++) {
    endIndex = startIndex + limit - 1;

    // Clamps the last chunk to the end of the file. Example: a 1000-byte file with start 992 gives
    // endIndex 992 + 247 = 1239, which is clamped to 999, so an 8-byte chunk is sent.
    if (endIndex >= dataLength) {
     endIndex = dataLength - 1;
    }
    if (EulaManager.enabled) {
       Log.d(logTag,"startIndex =" + startIndex + "+ endIndex :" + endIndex);
    }
    try{
    byte[] chunk = Arrays.copyOfRange(data, startIndex, endIndex + 1);

    sendChunkPacket(chunk);
    if (EulaManager.enabled) {
       Log.d(logTag,"packet " + i + " sent, size = "+ chunk.length);
    }
    // Leaves startIndex just past the chunk, though the next request sets it again from its own
    // packet.
    startIndex = endIndex + 1;
    
   }catch(ArrayIndexOutOfBoundsException exp){
	   Log.e(logTag,"Exception retrieving data ="+exp.getMessage());
	   break;
    }
  }
 }

 private void sendChunkPacket(byte[] chunk) {
  // Chunks go out under opcode 13, action 3, with the chunk bytes as arguments.
  byte[] packet = PacketBuilder.buildPacket((byte) 13,
    (byte) 3, chunk);
  transport.write(packet);
 }

}
