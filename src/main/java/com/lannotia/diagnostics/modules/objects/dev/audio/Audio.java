/*
 * Builds the per-stream branches of the audio sub-tree as five nested classes (Ringer, Call,
 * Music, Alarm, Notification). Each one is an OnlyChildrensDMObject whose fillChildrens adds fixed
 * child nodes under its own path. Every branch adds range, level and mute children, bound to
 * VolumeRange, VolumeLevel and MuteVolume and tagged with that branch's AudioManager stream
 * constant, so the same three handler classes serve all five streams. Ringer alone adds a fourth
 * child, mode, bound to RingerMode. The outer Audio class has no members of its own and only
 * groups these branches.
 */
package com.lannotia.diagnostics.modules.objects.dev.audio;

import android.media.AudioManager;

import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.mgmt.node.OnlyChildrensDMObject;
import com.lannotia.tools.IToolService;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Root object of the audio control sub-tree.
 */

public class Audio {

	/**
	 * Class Ringer.
	 */
	public static class Ringer extends OnlyChildrensDMObject {
		/**
		 * Instantiates a new ringer.
		 * 
		 * @param tools
		 *            the tool service
		 * @param node
		 *            the node information
		 */
		public Ringer(IToolService tools, Node node) {
			super(tools, node);
		}

		/**
		 * Fills the map it is given, storing each child under the same key as its node name; a
		 * second put with an existing key would replace the earlier node.
		 */
		@Override
		protected void fillChildrens(ConcurrentHashMap<String, Node> childrens) {
			// The mode child gets the literal "mode" rather than a stream number, since RingerMode
			// works on the device-wide ringer mode and never reads a stream type.
			Node mode = Node.create("mode", this.getNode().getPath(),
					"mode");
			mode.setDynamic(false);
			// Records the fully qualified name of the handler class that serves this child node.
			mode.setClassPath(RingerMode.class.getName());
			childrens.put("mode", mode);

			// The stream constant is passed as decimal text; VolumeRange, VolumeLevel and
			// MuteVolume read their id back with Integer.valueOf, so this value must stay a
			// parsable integer.
			Node range = Node.create("range", this.getNode().getPath(),
					String.valueOf(AudioManager.STREAM_RING));
			range.setDynamic(false);
			range.setClassPath(VolumeRange.class.getName());
			childrens.put("range", range);

			Node level = Node.create("level", this.getNode().getPath(),
					String.valueOf(AudioManager.STREAM_RING));
			level.setDynamic(false);
			level.setClassPath(VolumeLevel.class.getName());
			// The level child shares the same STREAM_RING text as range and mute, so all three act
			// on the ring stream.
			childrens.put("level", level);

			Node mute = Node.create("mute", this.getNode().getPath(),
					String.valueOf(AudioManager.STREAM_RING));
			mute.setDynamic(false);
			mute.setClassPath(MuteVolume.class.getName());
			childrens.put("mute", mute);

		}
	}

	/**
	 * Class Call.
	 */
	public static class Call extends OnlyChildrensDMObject {
		/**
		 * Instantiates a new call.
		 * 
		 * @param tools
		 *            the tool service
		 * @param node
		 *            the node information
		 */
		public Call(IToolService tools, Node node) {
			super(tools, node);
		}

		/**
		 * Same three children as the other stream branches, but no mode child, because ringer mode
		 * belongs only to the Ringer branch.
		 */
		@Override
		protected void fillChildrens(ConcurrentHashMap<String, Node> childrens) {
			// Call branches use STREAM_VOICE_CALL, so their range, level and mute act on in-call
			// voice volume.
			Node range = Node.create("range", this.getNode().getPath(),
					String.valueOf(AudioManager.STREAM_VOICE_CALL));
			range.setDynamic(false);
			range.setClassPath(VolumeRange.class.getName());
			childrens.put("range", range);

			Node level = Node.create("level", this.getNode().getPath(),
					String.valueOf(AudioManager.STREAM_VOICE_CALL));
			level.setDynamic(false);
			level.setClassPath(VolumeLevel.class.getName());
			childrens.put("level", level);

			Node mute = Node.create("mute", this.getNode().getPath(),
					String.valueOf(AudioManager.STREAM_VOICE_CALL));
			mute.setDynamic(false);
			mute.setClassPath(MuteVolume.class.getName());
			childrens.put("mute", mute);

		}
	}

	/**
	 * Class Music.
	 */
	public static class Music extends OnlyChildrensDMObject {
		/**
		 * Instantiates a new music.
		 * 
		 * @param tools
		 *            the tool service
		 * @param node
		 *            the node information
		 */
		public Music(IToolService tools, Node node) {
			super(tools, node);
		}

		/**
		 * Music branches tag every child with STREAM_MUSIC; otherwise identical to Call.
		 */
		@Override
		protected void fillChildrens(ConcurrentHashMap<String, Node> childrens) {
			Node range = Node.create("range", this.getNode().getPath(),
					String.valueOf(AudioManager.STREAM_MUSIC));
			range.setDynamic(false);
			range.setClassPath(VolumeRange.class.getName());
			childrens.put("range", range);

			Node level = Node.create("level", this.getNode().getPath(),
					String.valueOf(AudioManager.STREAM_MUSIC));
			level.setDynamic(false);
			level.setClassPath(VolumeLevel.class.getName());
			childrens.put("level", level);

			Node mute = Node.create("mute", this.getNode().getPath(),
					String.valueOf(AudioManager.STREAM_MUSIC));
			mute.setDynamic(false);
			mute.setClassPath(MuteVolume.class.getName());
			childrens.put("mute", mute);

		}
	}

	/**
	 * Class Alarm.
	 */
	public static class Alarm extends OnlyChildrensDMObject {
		/**
		 * Instantiates a new alarm.
		 * 
		 * @param tools
		 *            the tool service
		 * @param node
		 *            the node information
		 */
		public Alarm(IToolService tools, Node node) {
			super(tools, node);
		}

		/**
		 * Alarm branches tag every child with STREAM_ALARM; otherwise identical to Call.
		 */
		@Override
		protected void fillChildrens(ConcurrentHashMap<String, Node> childrens) {
			Node range = Node.create("range", this.getNode().getPath(),
					String.valueOf(AudioManager.STREAM_ALARM));
			range.setDynamic(false);
			range.setClassPath(VolumeRange.class.getName());
			childrens.put("range", range);

			Node level = Node.create("level", this.getNode().getPath(),
					String.valueOf(AudioManager.STREAM_ALARM));
			level.setDynamic(false);
			level.setClassPath(VolumeLevel.class.getName());
			childrens.put("level", level);

			Node mute = Node.create("mute", this.getNode().getPath(),
					String.valueOf(AudioManager.STREAM_ALARM));
			mute.setDynamic(false);
			mute.setClassPath(MuteVolume.class.getName());
			childrens.put("mute", mute);

		}
	}

	/**
	 * Class Notification.
	 */
	public static class Notification extends OnlyChildrensDMObject {
		/**
		 * Instantiates a new notification.
		 * 
		 * @param tools
		 *            the tool service
		 * @param node
		 *            the node information
		 */
		public Notification(IToolService tools, Node node) {
			super(tools, node);
		}

		/**
		 * Notification branches tag every child with STREAM_NOTIFICATION; otherwise identical to
		 * Call.
		 */
		@Override
		protected void fillChildrens(ConcurrentHashMap<String, Node> childrens) {
			Node range = Node.create("range", this.getNode().getPath(),
					String.valueOf(AudioManager.STREAM_NOTIFICATION));
			range.setDynamic(false);
			range.setClassPath(VolumeRange.class.getName());
			childrens.put("range", range);

			Node level = Node.create("level", this.getNode().getPath(),
					String.valueOf(AudioManager.STREAM_NOTIFICATION));
			level.setDynamic(false);
			level.setClassPath(VolumeLevel.class.getName());
			childrens.put("level", level);

			Node mute = Node.create("mute", this.getNode().getPath(),
					String.valueOf(AudioManager.STREAM_NOTIFICATION));
			mute.setDynamic(false);
			mute.setClassPath(MuteVolume.class.getName());
			childrens.put("mute", mute);

		}
	}

}
