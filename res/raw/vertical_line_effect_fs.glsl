#version 100
precision mediump float;
uniform sampler2D u_Texture0;
uniform sampler2D u_Texture1;
uniform float lineOffset;
uniform float trailLength;
uniform vec4 u_HighlightColor;
varying vec2 v_TexCoordinate;
varying vec2 v_Position;

// The lit line moves along y; it fades out within trailLength of the line.
void main() {
	float glow = clamp(1.0 - abs(v_Position.y - lineOffset) / trailLength, 0.0, 1.0);
	vec3 image = texture2D(u_Texture0, v_TexCoordinate).rgb;
	float mask = texture2D(u_Texture1, v_TexCoordinate).r;
	gl_FragColor = vec4(image * 0.35 + u_HighlightColor.rgb * mask * glow, 1.0);
}
