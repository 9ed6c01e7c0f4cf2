/*
 * Music sorting types: songs, playlists, albums, artists, genres, folders and list, followed by
 * ServerFiles.
 */
package com.android.prodvd.enums;

/**
 * Enumerate of music sorting types
 */
public enum MusicTagTypes
{
	MusicTagTypes_Songs, 

	MusicTagTypes_Playlists, 

	MusicTagTypes_Albums,

	MusicTagTypes_Artists,

	MusicTagTypes_Genres, 

	MusicTagTypes_Folders,

	MusicTagTypes_List,
	
	ServerFiles
}
